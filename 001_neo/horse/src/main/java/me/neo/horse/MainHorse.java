/*
 * Spawns tamed adult horses, zombie horses and skeleton horses at the player who runs the horse
 * command, with jump strength and movement speed taken from the arguments. Each spawned animal
 * goes into the list for its kind, and the kill and killall subcommands remove only animals found
 * in those in-memory lists. Help and error text comes from the Settings section of the config
 * through sendConfigMessage. Each spawn command overwrites the shared jump and speed fields and
 * then passes them to the spawn method.
 */
package me.neo.horse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.entity.SkeletonHorse;
import org.bukkit.entity.ZombieHorse;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class MainHorse extends JavaPlugin implements Listener{
	
	String prefix;
	double jump;
	double speed;
	/**
	 * Lowercase names accepted for colour and style; after toUpperCase they must match the
	 * Horse.Color and Horse.Style constant names, e.g. dark_brown becomes DARK_BROWN. The contains
	 * checks are case-sensitive, so Chestnut is rejected.
	 */
	List<String> colors = new ArrayList<String>();
	List<String> styles = new ArrayList<String>();
	/**
	 * Animals spawned by this plugin, one list per kind, which kill and killall work from.
	 */
	List<Horse> horses = new ArrayList<Horse>();
	List<ZombieHorse> zhorses = new ArrayList<ZombieHorse>();
	List<SkeletonHorse> shorses = new ArrayList<SkeletonHorse>();
	
	public void onEnable() {
		getConfig().options().copyDefaults();
		saveDefaultConfig();
		getCommand("horse").setExecutor(this);
		getServer().getPluginManager().registerEvents(this, this);
		prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
		colors.add("gray");
		colors.add("black");
		colors.add("white");
		colors.add("brown");
		colors.add("chestnut");
		colors.add("creamy");
		colors.add("dark_brown");
		styles.add("white_dots");
		styles.add("white");
		styles.add("none");
		styles.add("black_dots");
		styles.add("whitefield");
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player))
			return true;
		Player p = (Player)sender;
		// With no arguments the command is taken as spawn and shows the types.
		if (args.length == 0 || args[0].equals("spawn")) {
			// Exactly one argument, spawn alone, also shows the types message.
			if (args.length <= 1) {
				sendConfigMessage(p, "types");
				return true;
			}
			if ((!args[1].equals("horse")) && (!args[1].equals("skeleton")) && (!args[1].equals("zombie"))) {
				p.sendMessage("Must choose horse cow alien something!");
				sendConfigMessage(p, "syntax");
				return true;
			}
			if (args[1].equals("zombie")) {
				if (!p.hasPermission("horsespawn.zombie")) {
					sendConfigMessage(p, "nopermission");
					return true;
				}
				// Zombie and skeleton take <jump> <speed>; each missing argument shows the syntax
				// message, and a non-number shows "number".
				if (args.length == 2) {
					sendConfigMessage(p, "syntax", args[1]);
					return true;
				}
                try {
                	jump = Double.parseDouble(args[2]);
                } catch (NumberFormatException e) {
                	sendConfigMessage(p, "number");
                	return true;
                }
				if (args.length == 3) {
					sendConfigMessage(p, "syntax", args[1]);
					return true;
				}
                try {
                	speed = Double.parseDouble(args[3]);
                } catch (NumberFormatException e) {
                	sendConfigMessage(p, "number");
                	return true;
                }
				// Arguments go as speed then jump to match the method's parameters, while the
				// command takes jump first: spawn zombie 0.8 0.3 sets jump 0.8 and speed 0.3.
				spawnzombie(p, speed, jump);
				return true;
			}
			if (args[1].equals("skeleton")) {
				if (!p.hasPermission("horsespawn.skeleton")) {
					sendConfigMessage(p, "nopermission");
					return true;
				}
				if (args.length == 2) {
					sendConfigMessage(p, "syntax", args[1]);
					return true;
				}
                try {
                	jump = Double.parseDouble(args[2]);
                } catch (NumberFormatException e) {
                	sendConfigMessage(p, "number");
                	return true;
                }
				if (args.length == 3) {
					sendConfigMessage(p, "syntax", args[1]);
					return true;
				}
                try {
                	speed = Double.parseDouble(args[3]);
                } catch (NumberFormatException e) {
                	sendConfigMessage(p, "number");
                	return true;
                }
				spawnskeleton(p, speed, jump);
				return true;
			}
			// Only plain horse reaches this point, since the other two kinds returned above. Its
			// form is spawn horse <color> <style> <jump> <speed>; lengths 2 and 3 prompt for
			// colour and style, lengths 4 and 5 show the syntax, so parsing below runs only with
			// six or more arguments.
			if (!p.hasPermission("horsespawn.horse")) {
				sendConfigMessage(p, "nopermission");
				return true;
			}
			if (args.length == 2) {
				sendConfigMessage(p, "colors", args[1]);
				return true;
			}
			if (args.length == 3) {
				sendConfigMessage(p, "styles", args[1]);
				return true;
			}
			if (args.length == 4) {
				sendConfigMessage(p, "syntax", args[1]);
				return true;
			}
			if (args.length == 5) {
				sendConfigMessage(p, "syntax", args[1]);
				return true;
			}
			if (!colors.contains(args[2])) {
				sendConfigMessage(p, "colors");
				return true;
			}
			if (!styles.contains(args[3])) {
				sendConfigMessage(p, "styles");
				return true;
			}
            try {
            	jump = Double.parseDouble(args[4]);
            } catch (NumberFormatException e) {
                sendConfigMessage(p, "number");
                return true;
            }
            try {
            	speed = Double.parseDouble(args[5]);
            } catch (NumberFormatException e) {
            	sendConfigMessage(p, "number");
            	return true;
            }
			// Example: spawn horse chestnut none 0.7 0.25 passes CHESTNUT and NONE, which valueOf
			// turns into the enum constants.
			spawnhorse(p, args[2].toUpperCase(), args[3].toUpperCase(), speed, jump);
			return true;
		}
		// Reached only when args[0] is something other than spawn; an unknown subcommand passes
		// every test and returns true with no message.
		if (args[0].equals("killall")) {
			if (!p.hasPermission("horsespawn.kill")) {
				sendConfigMessage(p, "nopermission");
				return true;
			}
			// Each tracked animal is removed from the world, and each list is emptied only after
			// its loop, so no list changes while it is being walked.
			for(Horse h : this.horses) {
				h.remove();
			}
			horses.clear();
			for(ZombieHorse z : this.zhorses) {
				z.remove();
			}
			zhorses.clear();
			for(SkeletonHorse s : this.shorses) {
				s.remove();
			}
			shorses.clear();
			return true;
		}
		if (args[0].equals("kill")) {
			if (!p.hasPermission("horsespawn.kill")) {
				sendConfigMessage(p, "nopermission");
				return true;
			}
			// getVehicle is null when not riding, and instanceof then fails for every branch, as it
			// does for a vehicle that is no horse.
			Entity c = p.getVehicle();
			if (c instanceof Horse) {
				// Only an animal from this plugin's list is removed; riding any other horse of
				// that kind does nothing.
				if (horses.contains(c)) {
					c.remove();
					horses.remove(c);
				}
				return true;
			}
			if (c instanceof ZombieHorse) {
				if (zhorses.contains(c)) {
					c.remove();
					zhorses.remove(c);
				}
				return true;
			}
			if (c instanceof SkeletonHorse) {
				if (shorses.contains(c)) {
					c.remove();
					shorses.remove(c);
				}
				return true;
			}
			return true;
		}
		return true;
	}
	
	private void spawnzombie(Player p, double speed, double jump) {
		// The animal appears at the player's own location, and setOwner ties the tamed animal to
		// that player.
		ZombieHorse h = (ZombieHorse)p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE_HORSE);
		h.setTamed(true);
		h.setOwner(p);
		h.setAdult();
		// Values come straight from the command, so a fraction such as 0.5 is kept.
		h.setJumpStrength(jump);
		h.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(speed);
		zhorses.add(h);
	}
	
	private void spawnskeleton(Player p, double speed, double jump) {
		SkeletonHorse h = (SkeletonHorse)p.getWorld().spawnEntity(p.getLocation(), EntityType.SKELETON_HORSE);
		h.setTamed(true);
		h.setOwner(p);
		h.setAdult();
		h.setJumpStrength(jump);
		h.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(speed);
		shorses.add(h);
	}
	
	private void spawnhorse(Player p, String color, String style, double speed, double jump) {
		Horse h = (Horse)p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
		h.setTamed(true);
		h.setOwner(p);
		h.setColor(Horse.Color.valueOf(color));
		h.setStyle(Horse.Style.valueOf(style));
		h.setAdult();
		h.setJumpStrength(jump);
		h.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(speed);
		horses.add(h);
	}

	/**
	 * Values in args fill {0}, {1} and so on in order, so the syntax message sent with args[1] can
	 * show the chosen kind.
	 */
	public void sendConfigMessage(CommandSender toSend, String text, String... args) {
		MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(prefix + " " + ChatColor.translateAlternateColorCodes('&', message));
	}
}
