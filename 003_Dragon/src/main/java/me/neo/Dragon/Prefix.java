/*
 * Bukkit plugin that remembers the last player to kill an Ender Dragon, saves that name in
 * prefix.yml, and puts a configured prefix before that player's chat lines. onEnable loads
 * settings and the saved name; the death handler updates and saves the holder; the chat handler
 * reads it. Spawned dragons get the configured name and health. Player messages are built by
 * sendConfigMessage from Settings.* keys.
 */
package me.neo.Dragon;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Prefix extends JavaPlugin implements Listener {

	File prefixFile;
	FileConfiguration prefix;

	public volatile String playerprefix, current, messagePrefix, name;

	String namechange;

	int health;

	public void onEnable() {
		getConfig().options().copyDefaults();
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);
		// If prefix.yml does not exist yet, the load gives an empty configuration, and savePrefix
		// then writes that file.
		prefixFile = new File(getDataFolder(), "prefix.yml");
		prefix = YamlConfiguration.loadConfiguration(prefixFile);
		savePrefix();
		getCommand("dragon").setExecutor(this);
		messagePrefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
		playerprefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.ingameprefix"));
		name = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.dragonname"));
		health = getConfig().getInt("Settings.maxhealth");
		// No holder until a saved killer is read; no player's name is empty.
		current = "";
		if(prefix.getString("killer") != null){
			current = prefix.getString("killer");
		}
	}
	
	/**
	 * Only players get replies; console senders and a bare /dragon do nothing, and every path
	 * returns true, so Bukkit never prints the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		if(!(sender instanceof Player)){
			return true;
		}
		if(args.length == 0){
			return true;
		}
		Player p = (Player) sender;
		if(args[0].equals("rename")){
			if(p.hasPermission("dragon.rename")){
				sendConfigMessage(p, "hey", "hai");
				return true;
			}
			sendConfigMessage(p, "nopermission", "nouse");
			return true;
		}
		if(args[0].equals("test")){
			sendConfigMessage(p, "test", "hello");
		}
		return true;
	}

	private void savePrefix() {
		try {
			prefix.save(prefixFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@EventHandler
	public void onDragonDeath(EntityDeathEvent e) {
		if (e.getEntity() instanceof EnderDragon) {
			Player killer = e.getEntity().getKiller();
			if (killer == null) {
				return;
			}
			String killername = killer.getName();
			System.out.println("Killer is " + killername);
			System.out.println("Current is " + current);
			// The broadcast and the save happen only when the holder changes, so killing the
			// dragon again while already holding the prefix is silent.
			if (!current.equals(killername)) {
				for (Player p : Bukkit.getOnlinePlayers()) {
					sendConfigMessage(p, "killer", killername);
					current = killername;
				}
				prefix.set("killer", killername);
				savePrefix();
			}
		}
	}

	@EventHandler
	public void onDragonSpawn(EntitySpawnEvent e) {
		if (e.getEntity() instanceof EnderDragon) {
			EnderDragon dragon = (EnderDragon) e.getEntity();
			dragon.setCustomName(name);
			// The max health is set first because Bukkit rejects a health above the current
			// maximum.
			dragon.setMaxHealth(health);
			dragon.setHealth(health);
		}
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		// Runs off the main thread; current is volatile, so a new holder is seen at once.
		if (current.equals(p.getName())) {
			// The prefix is prepended to the format string, with any % in Settings.ingameprefix
			// doubled so the chat event prints it as it is.
			String msg = e.getFormat();
			e.setFormat(playerprefix.replace("%", "%%") + msg);
		}
	}

	/**
	 * The text is a MessageFormat pattern with {0}-style slots; for example "{0} killed the
	 * dragon" with "Steve" gives "Steve killed the dragon". Single quotes in the pattern act as
	 * quoting, and & codes in the arguments are turned into colours too, because translation runs
	 * after formatting.
	 */
	private void sendConfigMessage(CommandSender toSend, String text, String... args) {
		MessageFormat format = new MessageFormat(
				getConfig().getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(messagePrefix + " " + ChatColor.translateAlternateColorCodes('&', message));
	}
}
