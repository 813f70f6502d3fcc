/*
 * Runs the parkour command for players, sending the input to one subcommand branch. The setup
 * branches need parkour.setup. They write arenas, the lobby, reward-command spots, join signs and
 * leaderboard signs to Main's config objects or through ArenaManager. Other branches let a player
 * set their menu title, open a menu of their arenas, or quit a run. Quitting restores the game
 * mode and inventory that Main saved when the run began.
 */
package me.neo.Parkour;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@SuppressWarnings("unused")
public class ParkourCommand implements CommandExecutor {
	
	Main plugin;
	public ParkourCommand(Main p) {
		this.plugin = p;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(!(sender instanceof Player)){
			Main.get().sendConfigMessage(sender, "console");
			return true;
		}
		Player p = (Player) sender;
		if(args.length == 0){
			help(p);
			if(p.hasPermission("parkour.help")){
				helpAdmin(p);
			}
			return true;
		}
		// Any first argument outside this list only gets the help text.
		if(!(args[0].equalsIgnoreCase("help")) && !(args[0].equalsIgnoreCase("setlobby")) && !(args[0].equalsIgnoreCase("quit")) && !(args[0].equalsIgnoreCase("leave")) && !(args[0].equalsIgnoreCase("create")) && !(args[0].equalsIgnoreCase("remove")) && !(args[0].equalsIgnoreCase("delete")) && !(args[0].equalsIgnoreCase("admin")) && !(args[0].equalsIgnoreCase("setcommand")) && !(args[0].equalsIgnoreCase("addsign")) && !(args[0].equalsIgnoreCase("addleader")) && !(args[0].equalsIgnoreCase("arenas")) && !(args[0].equalsIgnoreCase("guititle"))) {
			help(p);
			if(p.hasPermission("parkour.help")){
				helpAdmin(p);
			}
			return true;
		}
		if(args[0].equalsIgnoreCase("help")){
			help(p);
			if(p.hasPermission("parkour.help")){
				helpAdmin(p);
			}
			return true;
		}
		if(args[0].equalsIgnoreCase("setcommand")){
			if(!(p.hasPermission("parkour.setup"))){
				plugin.sendConfigMessage(p, "noperm");
				return true;
			}
			// The arena name is needed, and the arena must exist under "arena.<name>".
			if(args.length <= 1){
				helpAdmin(p);
				return true;
			}
			if(plugin.arenas.getString("arena." + args[1]) == null){
				plugin.sendConfigMessage(p, "noexist", args[1]);
				return true;
			}
			// The cast truncates toward zero, so x = 12.9 gives 12 and x = -3.7 gives -3.
			int x = (int) p.getLocation().getX();
			int z = (int) p.getLocation().getZ();
			
			// Every call stores the same two give commands for this spot, replacing any list
			// already at that key.
			ArrayList<String> commands = new ArrayList<String>();
			commands.add("give @p diamond 1");
			commands.add("give @p emerald 1");
			// The key joins x and z with a comma, e.g. x=1,z=23 gives "1,23", as Arena reads it.
			plugin.commands.set(args[1] + "." + String.valueOf(x) + "," + String.valueOf(z) + ".world", p.getWorld().getName());
			plugin.commands.set(args[1] + "." + String.valueOf(x) + "," + String.valueOf(z) + ".commands", commands);
			plugin.saveCommands();
			plugin.sendConfigMessage(p, "commandset", args[1], String.valueOf(x)+","+String.valueOf(z));
			return true;
		}
		if(args[0].equalsIgnoreCase("setlobby")){
			if(p.hasPermission("parkour.setup")){
				ArenaManager.createWildLobby(Main.get(), p.getLocation(), "parkour");
				plugin.saveConfig();
				Main.get().sendConfigMessage(p, "lobbyset", p.getWorld().getName());
				return true;
			}else{
				Main.get().sendConfigMessage(p, "noperm");
				return true;
			}
		}
		if(args[0].equalsIgnoreCase("guititle")){
			if(args.length <= 1){
				help(p);
				return true;
			}else{
				// Titles of 15 characters or more are refused, counted before colour codes are
				// translated. Underscores become spaces, since arguments are split on spaces. For
				// example, "&3My_Runs" (9 characters) becomes "My Runs" in dark aqua.
				if(args[1].length() >= 15){
					plugin.sendConfigMessage(p, "guilength");
					return true;
				}else{
					// The stats file keeps the raw &-coded text, as Lobby expects on join. The map
					// holds the translated form used as the menu title.
					plugin.stats.set(p.getUniqueId().toString() + ".guititle", args[1].replace("_", " "));
					plugin.saveStats();
					plugin.guititle.put(p.getUniqueId(), ChatColor.translateAlternateColorCodes('&', args[1].replace("_", " ")));
					plugin.sendConfigMessage(p, "guiset", plugin.guititle.get(p.getUniqueId()));
					return true;
				}
			}
		}
		if(args[0].equalsIgnoreCase("arenas")){
			// Players in a game get no menu and no message.
			if(plugin.inagame.containsKey(p.getUniqueId())){
				return true;
			}else{
				// The menu has 18 slots (two rows), so only the first 18 arenas in the player's
				// stats list are shown, one per slot in list order.
				Inventory inventory = Bukkit.createInventory(null, 18, plugin.guititle.get(p.getUniqueId()));
				List<String> l = plugin.stats.getStringList(p.getUniqueId().toString() + ".arenas");
				int amount = l.size();
				if(amount > 18){
					amount = 18;
				}
				
				for(int i = 0; i < amount; i++){
					String arena = l.get(i);
					// The icon name is upper-cased to match Material names, e.g. "diamond_block"
					// becomes DIAMOND_BLOCK.
					String material = plugin.arenas.getString("arena." + arena + ".icon").toUpperCase();
					String name = ChatColor.translateAlternateColorCodes('&', plugin.arenas.getString("arena." + arena + ".name"));
					ItemStack pv = new ItemStack(Material.getMaterial(material));
					ItemMeta m = pv.getItemMeta();
					m.setDisplayName(name);
					pv.setItemMeta(m);
					inventory.setItem(i, pv);
				}
				p.openInventory(inventory);
				return true;
			}
		}
		if(args[0].equalsIgnoreCase("addleader")){
			if(!p.hasPermission("parkour.setup")){
				plugin.sendConfigMessage(p, "noperm");
				return true;
			}
			if(args.length <= 1){
				return true;
			}
			if(plugin.arenas.getString("arena." + args[1])==null){
				plugin.sendConfigMessage(p, "noexist", args[1]);
				return true;
			}
			Location location = p.getTargetBlock((Set<Material>)null, 3).getLocation();
			if(location.getBlock().getType().equals(Material.WALL_SIGN)){
				Block b = location.getBlock();
				Sign s = (Sign) b.getState();
				if(s.getLine(1) != null){
					// A sign whose first line is the horse-race prefix is refused, so horse join
					// signs are not overwritten.
					if(s.getLine(0).equals(plugin.hprefix)){
						plugin.sendConfigMessage(p, "pluginsign", "horse race");
						return true;
					}
					s.setLine(0, plugin.prefix);
					s.setLine(1, plugin.lead1.replace("%arena%", args[1]));
					s.setLine(2, plugin.lead2);
					int time = plugin.time.get(args[1]);
					String rtime = ChatColor.stripColor(plugin.lead3.replace("%time%", String.valueOf(time)));
					int r = Integer.parseInt(rtime);
					s.setLine(3, plugin.getColor2() + Scoreboardmanager.secToMin(r));
					s.update();
					// The sign location is saved under "LeaderBoard.<arena>.loc" and kept in the
					// leadersign map by arena name.
					plugin.leaderboard.set("LeaderBoard." + args[1] + ".loc", b.getLocation().serialize());
					plugin.saveLeaderBoard();
					plugin.leadersign.put(args[1], location);
				}else{
					s.setLine(0, plugin.prefix);
					s.setLine(1, plugin.lead1.replace("%arena%", args[1]));
					s.setLine(2, plugin.lead2);
					int time = plugin.time.get(args[1]);
					String rtime = ChatColor.stripColor(plugin.lead3.replace("%time%", String.valueOf(time)));
					int r = Integer.parseInt(rtime);
					s.setLine(3, plugin.getColor2() + Scoreboardmanager.secToMin(r));
					s.update();
					plugin.leaderboard.set("LeaderBoard." + args[1] + ".loc", b.getLocation().serialize());
					plugin.saveLeaderBoard();
					plugin.leadersign.put(args[1], location);
					
				}
			}
		}
		// Having a saved inventory is what marks a player as in a game. Game mode and inventory
		// are restored before finish(p) runs and before the teleport to the parkour lobby.
		if((args[0].equalsIgnoreCase("quit")) || (args[0].equalsIgnoreCase("leave"))){
			if(Main.get().invs.containsKey(p.getUniqueId())){
				Main.get().sendConfigMessage(p, "left", Main.get().arena.get(p.getUniqueId()));
				p.setGameMode(Main.get().gm.get(p.getUniqueId()));
				p.getInventory().setContents(Main.get().invs.get(p.getUniqueId()));
				p.updateInventory();
				Main.get().finish(p);
				ArenaManager.teleportToWildLobby(plugin, p, "parkour");
				return true;
			}else{
				Main.get().sendConfigMessage(p, "notingame");
				return true;
			}
		}
		if(args[0].equalsIgnoreCase("addsign")){
			if(!p.hasPermission("parkour.setup")){
				plugin.sendConfigMessage(p, "noperm");
				return true;
			}
			// This needs an arena name and a cost, so at least three arguments.
			if(args.length <= 2){
				helpAdmin(p);
				return true;
			}
			Location location = p.getTargetBlock((Set<Material>)null, 3).getLocation();
			if (location.getBlock().getType().equals(Material.WALL_SIGN)) {
	            Block b = location.getBlock();
	            Sign s = (Sign)b.getState();
	            if (s.getLine(1) != null){
	            	if(s.getLine(0).equals(plugin.hprefix)){
	            		plugin.sendConfigMessage(p, "pluginsign", "horse race");
	            		return true;
	            	}
	                s.setLine(0, plugin.prefix);
	                s.setLine(1, plugin.line1.replace("%arena%", args[1]));
	                s.setLine(2, plugin.line2);
	                // Line 3 shows "$" followed by args[2], which must be a whole number.
	                try{
	                s.setLine(3, plugin.color2 + "$" + Integer.parseInt(args[2]));
	                }catch (final NumberFormatException ex){
	                	// On a bad cost, the method returns before s.update(), so the lines set
	                	// here are not written to the block.
	                	p.sendMessage(plugin.prefix + ChatColor.DARK_RED +" Must be a number!");
	                	s.setLine(3, plugin.pline3.replace("%cost%", "$5"));
	                	return true;
	                }
	                s.update();
	                return true;
	            }
	            else{
	            	// This branch builds the same sign without the horse-prefix check, and also
	            	// confirms with "signcreated".
	            	s.setLine(0, plugin.prefix);
	                s.setLine(1, plugin.line1.replace("%arena%", args[1]));
	                s.setLine(2, plugin.line2);
	                try{
	                s.setLine(3, plugin.color2 + "$" + Integer.parseInt(args[2]));
	                }catch (final NumberFormatException ex){
	                	p.sendMessage(plugin.prefix + ChatColor.DARK_RED + " Must be a color!");
	                	return true;
	                }
	                s.update();
	                plugin.sendConfigMessage(p, "signcreated", args[1]);
	            }
	        }
			return true;
		}
		// The "created" message is sent before ArenaManager makes the arena, which starts at
		// position 1.
		if(args[0].equalsIgnoreCase("create")){
			if(p.hasPermission("parkour.setup")){
				if(args.length != 2){
					helpAdmin(p);
					return true;
				}
				if(Main.get().arenas.get("arena." + args[1]) == null) {
					Main.get().sendConfigMessage(p, "created", args[1]);
					ArenaManager.createWildArena(Main.get(), args[1], p.getLocation(), "parkour", 1, true);
					return true;
				}else{
					Main.get().sendConfigMessage(p, "exists", args[1]);
					return true;
				}
			}else{
				Main.get().sendConfigMessage(p, "noperm");
			}
		}
	
		// Removing needs parkour.setup and an existing "arena.<name>" entry. A missing name gets
		// "noexist".
		if(args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("delete")){
			if(p.hasPermission("parkour.setup")){
				if(args.length <= 1){
					helpAdmin(p);
					return true;
				}
				if(Main.get().arenas.get("arena." + args[1]) != null){
					Main.get().sendConfigMessage(p, "removed", args[1]);
					ArenaManager.removeWildArena(Main.get(), args[1], "parkour");
					return true;
				}else{
					Main.get().sendConfigMessage(p, "noexist", args[1]);
				}
			}else{
				Main.get().sendConfigMessage(p, "noperm");
			}
		}
		// "admin" only shows the admin help, and only to holders of parkour.setup.
		if(args[0].equalsIgnoreCase("admin")){
			if(p.hasPermission("parkour.setup")){
				helpAdmin(p);
			}else{
				Main.get().sendConfigMessage(p, "noperm");
			}
		}
		return true;
	}

	/**
	 * Reads "Settings.helpadmin" from the main plugin config, not the horse settings. Each line
	 * has its &-colour codes translated.
	 */
	private void helpAdmin(Player p) {
		List<String> rules = Main.get().getConfig().getStringList("Settings.helpadmin");
		for(String s : rules){
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
		}
	}

	private void help(Player p) {
		List<String> rules = plugin.getConfig().getStringList("Settings.help");
		for(String s : rules){
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
		}
	}

}
