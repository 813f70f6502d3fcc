/*
 * A Bukkit plugin that keeps a credit balance for each player in the plugin config under
 * "<uuid>.credits" and persists every change with saveConfig. Staff add or take credits, players
 * view balances, and players spend credits to gain mcMMO skill levels through ExperienceAPI.
 * onEnable must run first: it registers the command executor and join listener, builds the chat
 * prefix and sets the static plugin reference that the static helpers use. All player-facing text
 * comes from "Settings.<key>" entries, filled in by sendConfigMessage.
 */
package me.neo.Redeem;

import com.gmail.nossr50.api.ExperienceAPI;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Credits extends JavaPlugin implements Listener{

	private static HashMap<UUID, Integer> credits;
	/**
	 * Set at the end of onEnable, so the static helpers below only work once the plugin has been
	 * enabled.
	 */
	private static Credits plugin;
	/**
	 * Colour-translated "Settings.prefix"; sendConfigMessage puts it, followed by a space, in
	 * front of every message.
	 */
	private String prefix;

	@Override
	public void onEnable(){
		/** Load the configuration */
		getConfig().options().copyDefaults();
		// Writes the bundled config.yml only when no config file exists yet, so edits a server
		// owner made are kept.
		saveDefaultConfig();

		/** Initiate all the commands */
		getCommand("addcredits").setExecutor(this);
		getCommand("takecredits").setExecutor(this);
		getCommand("credits").setExecutor(this);
		getCommand("redeem").setExecutor(this);
		getCommand("rmhelp").setExecutor(this);

		/** Initiate all the messages */
		prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));

		/** Initiate events */
		getServer().getPluginManager().registerEvents(this, this);

		/** Initiate HashMaps */
		credits = new HashMap<UUID, Integer>();
		// From here on, addpoints, takepoints and creditPlayer can reach this instance's config.
		plugin = this;
	}

	/**
	 * Commands are routed by the label that was typed, and every path returns true, so Bukkit
	 * never prints its own usage text.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		/** Args for the commands */

		/** Arg for the addcredits command */
		if (label.equals("addcredits")){

			if(!sender.hasPermission("rd.credit")){
				sendConfigMessage(sender, "noperm");
				return true;
			}
			// Zero or one argument is reported with the command label as placeholder {0}.
			if (args.length <= 1){
				sendConfigMessage(sender, "syntaxerror", label);
				return true;
			}
			if (args.length == 2){
				Player target = Bukkit.getServer().getPlayer(args[0]);
				if (target == null) {
					sendConfigMessage(sender, "notonline", args[0]);
					return true;
				}
				String targetPlayer = target.getUniqueId().toString();
				// This is null when nothing is stored under the target's UUID. onPlayerJoin
				// creates that entry, so a target without one gets no credits and no message.
				String targetID = getConfig().getString(targetPlayer);
				int amount;
				try {
					amount = Integer.parseInt(args[1]);
				} catch (NumberFormatException e) {
					sendConfigMessage(sender, "number");
					return true;
				}
				// Rejecting zero and negative amounts keeps this command from lowering a balance.
				if (amount <= 0){
					sendConfigMessage(sender, "numbertolow");
					return true;
				}
				if (targetID != null){
					int oldamount = getConfig().getInt(targetPlayer + ".credits");
					// For example, a stored balance of 5 plus an argument of 3 writes 8.
					int newamount = oldamount + amount;
					getConfig().set(targetPlayer + ".credits", newamount);
					saveConfig();
					sendConfigMessage(sender, "creditssend", args[0], args[1]);
					Player t = Bukkit.getPlayer(args[0]);
					// The target is told the amount exactly as it was typed, not the parsed
					// number.
					sendConfigMessage(t, "creditsrecieved", args[1]);
					return true;
				}

				return true;
			}
			sendConfigMessage(sender, "toomanyargs");
			return true;

		}

		/** Arg for the take credits command */
		if (label.equals("takecredits")){
			if(!sender.hasPermission("rd.take")){
				sendConfigMessage(sender, "noperm");
				return true;
			}
			if (args.length <= 1){
				sendConfigMessage(sender, "syntaxerror", label);
				return true;
			}
			if(args.length == 2){

				String t = args[0];
				Player target = Bukkit.getPlayer(t);
				if (target == null) {
					sendConfigMessage(sender, "notonline", args[0]);
					return true;
				}
				String targetPlayer = target.getUniqueId().toString();
				String targetid = getConfig().getString(targetPlayer);
				int amount;
				try {
					amount = Integer.parseInt(args[1]);
				} catch (NumberFormatException e) {
					sendConfigMessage(sender, "number");
					return true;
				}
				if (amount <= 0){
					sendConfigMessage(sender, "numbertolow");
					return true;
				}
				if(targetid != null){
					int oldamount = getConfig().getInt(targetPlayer + ".credits");
					// A take succeeds only when it fits the balance, so this command never drives
					// the balance negative. For example, taking 5 from a balance of 4 sends
					// "zerocredit" and leaves the balance at 4.
					if (amount <= oldamount){
						int newamount = oldamount - amount;
						getConfig().set(targetPlayer + ".credits", newamount);
						saveConfig();
						sendConfigMessage(sender, "removecredits", args[0], args[1]);
						return true;
					}
					sendConfigMessage(sender, "zerocredit", args[1]);
					return true;
				}


			}else{
				// With more than two arguments, "toomanyargs" is sent. A target with no stored
				// entry falls through the branch above with no message.
				sendConfigMessage(sender, "toomanyargs");
				return true;
			}
		}

		/** Arg for the credits command */
		if (label.equals("credits")){

			if(sender instanceof Player){
			Player p = (Player)sender;
				if(!p.hasPermission("rd.credits")){
					sendConfigMessage(p, "noperm");
					return true;
				}

				// With no arguments, players see their own balance. With an argument, they see
				// that online player's balance.
				if(args.length == 0){
					String id = p.getUniqueId().toString();
					String playerId = getConfig().getString(id);
					if(playerId != null){
						int credits = getConfig().getInt(id + ".credits");
						sendConfigMessage(p, "credits", String.valueOf(credits));
						return true;
					}
				}else{

					String t = args[0];
					Player target = Bukkit.getPlayer(t);
					if (target == null) {
						sendConfigMessage(sender, "notonline", args[0]);
						return true;
					}
					String targetId = target.getUniqueId().toString();
					// getInt returns 0 when the path is missing, so a player with no entry shows 0
					// credits.
					int credits = getConfig().getInt(targetId + ".credits");
					sendConfigMessage(p, "targetcredits", args[0], String.valueOf(credits));
					return true;
				}
			}else{
				sendConfigMessage(sender, "console");
				return true;
			}
		}

		

		/** Arg for the redeem command */
		if (label.equals("redeem")){
			if(!(sender instanceof Player)){
				sendConfigMessage(sender, "console");
				return true;
			}
			Player p = (Player)sender;
			if(!p.hasPermission("rd.use")){
				sendConfigMessage(p, "noperm");
				return true;
			}

			if(args.length <= 1){
				sendConfigMessage(p, "redeemerror");
				return true;
			}
			if(args.length == 2){
				String skillType = args[0];
				// Skill names are checked against this fixed list, ignoring case, before any mcMMO
				// call is made.
				if (!skillType.equalsIgnoreCase("taming") 
						&& !skillType.equalsIgnoreCase("swords") 
						&& !skillType.equalsIgnoreCase("alchemy") 
						&& !skillType.equalsIgnoreCase("unarmed") 
						&& !skillType.equalsIgnoreCase("archery") 
						&& !skillType.equalsIgnoreCase("axes") 
						&& !skillType.equalsIgnoreCase("acrobatics") 
						&& !skillType.equalsIgnoreCase("fishing") 
						&& !skillType.equalsIgnoreCase("excavation") 
						&& !skillType.equalsIgnoreCase("mining") 
						&& !skillType.equalsIgnoreCase("herbalism") 
						&& !skillType.equalsIgnoreCase("repair") 
						&& !skillType.equalsIgnoreCase("woodcutting")){
					sendConfigMessage(p, "invalidskill");
					return true;
				}
				int cap = ExperienceAPI.getLevelCap(skillType);
				int amount;
				try {
					amount = Integer.parseInt(args[1]);
				} catch (NumberFormatException e) {
					sendConfigMessage(p, "number");
					return true;
				}
				
				// The balance check runs before the positivity check. A negative amount always
				// passes it and is then rejected at the next step.
				int oldamount = getConfig().getInt(p.getUniqueId() + ".credits");
				if(oldamount < amount){
					sendConfigMessage(p, "skillpointslow", String.valueOf(amount));
					return true;
				}
				
				if(amount <= 0){
					sendConfigMessage(p, "numbertolow");
					return true;
				}
				// For example, with level 95, an amount of 10 and a cap of 100, 105 exceeds the
				// cap and nothing is spent.
				if(ExperienceAPI.getLevel(p, skillType) + amount > cap){
					sendConfigMessage(p, "max", skillType);
					return true;
				}
				
				// Credits are deducted and saved before the levels are granted.
				int newamount = oldamount - amount;
				getConfig().set(p.getUniqueId() + ".credits", newamount);
				saveConfig();

				ExperienceAPI.addLevel(p, skillType, amount);
				sendConfigMessage(p, "skilladd", String.valueOf(amount), skillType);
				return true;
			}
			
		}
		
		
		
		/** Args for the help and version commands */
		if (label.equals("rmhelp")){
			help(sender);
			return true;
		}
		if (label.equals("rmversion")){
			version(sender);
		}

		return true;
	}

	/**
	 * Each entry in the list is colour-translated and sent as its own line. An empty or missing
	 * list sends nothing.
	 */
	private void version(CommandSender p){
		List<String> rules = getConfig().getStringList("Settings.version");
		for (String s : rules) {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
		}
	}
	
	private void help(CommandSender p){
		List<String> rules = getConfig().getStringList("Settings.help");
		for (String s : rules) {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
		}
	}

	/** Send all the message with the MessageFormat */
	private void sendConfigMessage(CommandSender toSend, String text, String... args){
		// MessageFormat replaces {0}, {1}, … with args in order. Single quotes in the config text
		// act as escapes, so a literal apostrophe must be written twice.
		MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(prefix + " " + ChatColor.translateAlternateColorCodes('&', message));
	}

	/** Event for player joins */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		final Player p = e.getPlayer();
		// Returning players with a non-zero balance get two reminders after a delay of 100 ticks
		// (5 seconds at 20 ticks per second). First-time players get a balance of 0 stored.
		if(getConfig().getString(p.getUniqueId().toString()+".credits") != null){
			final int credits = getConfig().getInt(p.getUniqueId().toString()+".credits");
			 if(credits != 0){
			 // The player and credits values are captured as final locals so the delayed Runnable
			 // can use them.
			 getServer().getScheduler().runTaskLater(this, 
						new Runnable(){
					public void run(){
						sendConfigMessage(p, "joinmsg" , String.valueOf(credits));
						sendConfigMessage(p, "jmsg");
						
							}
						},
						100);
			}
		}else{
		getConfig().set(p.getUniqueId().toString()+ ".credits" , 0);
		saveConfig();
		}
	}
	/** Method to add points */
	public static void addpoints(Player p, int amount){
		// These static helpers read and write the saved <uuid>.credits entry that the commands
		// use, and save the config after a change.
		plugin.getConfig().set(p.getUniqueId() + ".credits", creditPlayer(p) + amount);
		plugin.saveConfig();
	}

	/** Method to take points */
	public static void takepoints(Player p, int amount){
		// Takes credits by adding the negated amount, with no balance check. For example, a
		// balance of 10 minus 3 becomes addpoints(p, -3), giving 7.
		addpoints(p, -amount);
	}
	
	/** Method to receive the amount of points a player has */
	public static int creditPlayer(Player p){
		// Returns 0 for a player with no stored entry.
		return plugin.getConfig().getInt(p.getUniqueId() + ".credits");
	}

}
