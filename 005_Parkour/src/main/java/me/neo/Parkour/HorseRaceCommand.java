/*
 * Runs the horse-race command for players: help, leaving an arena, and the setup subcommands for
 * arenas, the lobby, join signs and start positions. All state lives in fields and config objects
 * on Main, shared with the rest of the plugin. Leaving removes the player's horses and frees their
 * start slot in the arena. It then lowers the arena's player count, updates the join sign, warns
 * the remaining players and sends the player to the lobby. Setup subcommands need the horse.setup
 * permission and hand storage to ArenaManager.
 */
package me.neo.Parkour;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;

@SuppressWarnings("unused")
public class HorseRaceCommand implements CommandExecutor {

	
	Main plugin;
	
	HorseRaceCommand(Main p) {
		this.plugin = p;
	}
	
	
	/**
	 * Console senders only get the "console" message. For players, no arguments, an unrecognised
	 * first argument and "help" all show the player help, plus the admin help for holders of
	 * horse.help.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(!(sender instanceof Player)){
			plugin.sendHorseConfigMessage(sender, "console");
			return true;
		}
		Player p = (Player) sender;
		if(args.length == 0){
			help(p);
			if(p.hasPermission("horse.help")){
				helpAdmin(p);
			}
			return true;
		}
		if(!(args[0].equalsIgnoreCase("help")) && !(args[0].equalsIgnoreCase("setlobby")) && !(args[0].equalsIgnoreCase("quit")) && !(args[0].equalsIgnoreCase("leave")) && !(args[0].equalsIgnoreCase("create")) && !(args[0].equalsIgnoreCase("remove")) && !(args[0].equalsIgnoreCase("delete")) && !(args[0].equalsIgnoreCase("admin")) && !(args[0].equalsIgnoreCase("setpos")) && !(args[0].equalsIgnoreCase("addsign")) && !(args[0].equalsIgnoreCase("version"))) {
			help(p);
			if(p.hasPermission("horse.help")){
				helpAdmin(p);
			}
			return true;
		}
		if(args[0].equalsIgnoreCase("help")){
			help(p);
			if(p.hasPermission("horse.help")){
				helpAdmin(p);
			}
			return true;
		}
		if((args[0].equalsIgnoreCase("leave")) || (args[0].equalsIgnoreCase("quit"))){
			if(!(plugin.harenas.containsKey(p.getUniqueId()))){
				plugin.sendHorseConfigMessage(p, "noarena");
				return true;
			}
			if(plugin.harenas.containsKey(p.getUniqueId())){
				String arena = plugin.harenas.get(p.getUniqueId());
				// Every tracked horse whose owner equals this player is removed, so no mount is
				// left in the arena after they leave.
				for(Horse h : plugin.horse){
					if(h.getOwner().equals(p)){
						h.remove();
					}
				}
				// Each arena has four start slots (pos1 to pos4), each keyed by arena and holding
				// a player's UUID. The first slot matching this player is cleared with its name
				// entry, freeing it for someone else.
				if(p.getUniqueId().equals(plugin.pos1.get(arena))){
					plugin.pos1.remove(arena);
					plugin.pos1name.remove(arena);
				}else if(p.getUniqueId().equals(plugin.pos2.get(arena))){
					plugin.pos2.remove(arena);
					plugin.pos2name.remove(arena);
				} else if(p.getUniqueId().equals(plugin.pos3.get(arena))){
					plugin.pos3.remove(arena);
					plugin.pos3name.remove(arena);
				}else if(p.getUniqueId().equals(plugin.pos4.get(arena))){
					plugin.pos4.remove(arena);
					plugin.pos4name.remove(arena);
				}

				plugin.harenas.remove(p.getUniqueId());
				plugin.inagame.remove(p.getUniqueId());
				// The count is read before it is lowered, so players - 1 is the new value. For
				// example, 3 players stored becomes 2, and the sign shows 2.
				int players = plugin.horsearenaholds.get(arena);
				plugin.horsearenaholds.put(arena, players - 1);
				Location signloc = plugin.signlocation.get(arena);
				Block b = signloc.getBlock();
				if(b.getType().equals(Material.WALL_SIGN)){
					Sign s = (Sign) b.getState();
					int max = plugin.hmax.get(arena);
					s.setLine(3, plugin.hline3.replace("%current%", String.valueOf(players - 1)).replace("%max%", String.valueOf(max)));
					s.update();
				}
				// This runs after the leaver was removed from harenas, so only the players still
				// mapped to this arena get "playerleave". They are only told when a countdown is
				// running and at most one player remains.
				if(plugin.horsearenaholds.get(arena) <= 1 && plugin.starting.get(arena)){
					for(UUID op : plugin.harenas.keySet()){
						Player po = plugin.getServer().getPlayer(op);
						if(arena.equals(plugin.harenas.get(op))){
							plugin.sendHorseConfigMessage(po, "playerleave");
						}
					}
				}
				// Once the count reaches zero or below, both the started and starting flags for
				// the arena go back to false.
				if(plugin.horsearenaholds.get(arena) <= 0){
					plugin.started.put(arena, false);
					plugin.starting.put(arena, false);
				}
				ArenaManager.teleportToWildLobby(plugin, p, "horse");
				plugin.sendHorseConfigMessage(p, "left", arena);
				return true;
			}
		}
		if(args[0].equalsIgnoreCase("version")){
			p.sendMessage(ChatColor.BLUE + "=====[Version]=====");
			p.sendMessage(ChatColor.BLUE + "DataBank Version: 1.0.0");
			p.sendMessage(ChatColor.BLACK + "Author: ExampleDev");
			p.sendMessage(ChatColor.BLUE + "=====[Version]=====");
		}
		// Deleting needs horse.setup and exactly one arena name. An arena counts as existing only
		// when the horse arena config has a string at "arena.<name>".
		if(args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("remove")){
			if(p.hasPermission("horse.setup")){
				if(args.length != 2){
					helpAdmin(p);
					return true;
				}
				if(plugin.harena.getString("arena." + args[1]) == null){
					plugin.sendHorseConfigMessage(p, "noexist", args[1]);
					return true;
				}
				ArenaManager.removeWildArena(plugin, args[1], "horse");
				plugin.sendHorseConfigMessage(p, "removed", args[1]);
				return true;
			}else{
				plugin.sendHorseConfigMessage(p, "noperm");
				return true;
			}
		}
		if(args[0].equalsIgnoreCase("addsign")){
			if(!p.hasPermission("horse.setup")){
				plugin.sendHorseConfigMessage(p, "noperm");
				return true;
			}
			if(args.length != 2){
				helpAdmin(p);
				return true;
			}
			// The target block is the first non-air block within 3 blocks of the player's view;
			// the null set makes only air see-through in Bukkit.
			Location location = p.getTargetBlock((Set<Material>)null, 3).getLocation();
			if (!(location.getBlock().getType().equals(Material.WALL_SIGN))){
				plugin.sendHorseConfigMessage(p, "nowallsign");
				return true;
			}
			Block b = location.getBlock();
			Sign s = (Sign) b.getState();
			Location signloc = s.getLocation();
			// The "signexists" check stops a second sign for the same arena.
			if (s.getLine(1) != null){
				if(plugin.signlocation.get(args[1]) != null){
					plugin.sendHorseConfigMessage(p, "signexists");
					return true;
				}
				// The sign is rewritten as the horse prefix, hline1 followed by the arena name,
				// hline2, and a player count that starts at 0.
				s.setLine(0, plugin.hprefix);
				s.setLine(1, plugin.hline1 + args[1]);
				s.setLine(2, plugin.hline2);
				String line1 = ChatColor.stripColor(s.getLine(1));
				p.sendMessage("Max is " + plugin.hmax.get(args[1]));
				s.setLine(3, plugin.hline3.replace("%current%", String.valueOf(0)).replaceAll("%max%", String.valueOf(plugin.hmax.get(line1))));
				s.update();
				plugin.hsign.set("Signs." + args[1], signloc.getBlock().getLocation().serialize());
				plugin.savehSign();
				plugin.sendHorseConfigMessage(p, "signcreated", s.getLine(1));
				plugin.signlocation.put(ChatColor.stripColor(s.getLine(1)), signloc.getBlock().getLocation());
				return true;
			}
		}
		// Stores the player's current location as the horse lobby, then saves the horse config.
		if(args[0].equalsIgnoreCase("setlobby")){
			if(p.hasPermission("horse.setup")){
				ArenaManager.createWildLobby(plugin, p.getLocation(), "horse");
				plugin.saveHorse();
				plugin.sendHorseConfigMessage(p, "lobbyset", p.getWorld().getName());
				return true;
			}else{
				plugin.sendHorseConfigMessage(p, "noperm");
				return true;
			}
		}
		if((args[0].equalsIgnoreCase("quit")) || (args[0].equalsIgnoreCase("leave"))){
			return true;
		}
		// A new arena is created at the player's spot with start position 1. If the name is
		// already taken, "exists" is sent and control reaches the final return.
		if(args[0].equalsIgnoreCase("create")){
			if(p.hasPermission("horse.setup")){
				if(args.length != 2){
					helpAdmin(p);
					return true;
				}
				if(plugin.harena.get("arena." + args[1]) == null) {
					ArenaManager.createWildArena(plugin, args[1], p.getLocation(), "horse", 1, true);
					plugin.sendHorseConfigMessage(p, "created", args[1]);
					return true;
				}else{
					plugin.sendHorseConfigMessage(p, "exists", args[1]);
				}
			}else{
				plugin.sendHorseConfigMessage(p, "noperm");
				return true;
			}
		}
		if(args[0].equalsIgnoreCase("setpos")){
			if(!p.hasPermission("horse.setup")){
				plugin.sendHorseConfigMessage(p, "noperm");
				return true;
			}
			if(args.length != 3){
				helpAdmin(p);
				return true;
			}
			// setpos also creates the arena when it is missing. args[2] must be an integer, or
			// the help is shown before anything is stored.
			int position;
			try{
				position = Integer.parseInt(args[2]);
			}catch(NumberFormatException e){
				helpAdmin(p);
				return true;
			}
			if(plugin.harena.get("arena." + args[1]) == null) {
				ArenaManager.createWildArena(plugin, args[1], p.getLocation(), "horse", position, true);
				plugin.sendHorseConfigMessage(p, "created", args[1]);
				return true;
			}else{
				ArenaManager.createWildArena(plugin, args[1], p.getLocation(), "horse", position, false);
				plugin.sendHorseConfigMessage(p, "posset", args[1], args[2]);
			}
		}
		return true;
	}
	/**
	 * Sends each line of "Settings.helpadmin" from the horse settings config, with &-colour codes
	 * translated.
	 */
	private void helpAdmin(Player p) {
		List<String> rules = Main.get().hsf.getStringList("Settings.helpadmin");
		for(String s : rules){
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
		}
	}
	/**
	 * Same as helpAdmin, but it reads the "Settings.help" list.
	 */
	private void help(Player p) {
		List<String> rules = plugin.hsf.getStringList("Settings.help");
		for(String s : rules){
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
		}
	}
}
