/*
 * A Bukkit plugin that adds a /leave command. With no arguments it makes the player chat a command
 * stored in the config under their current world. "create" stores such an entry for the current
 * world, and "delete" removes an entry by world name. All replies come from the config's Settings
 * section through sendConfigMessage, behind a colored prefix.
 */
package me.neo.leave;

import java.text.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{

	String prefix;
	
	@Override
	public void onEnable() {
		getConfig().options().copyDefaults();
		saveDefaultConfig();
		getCommand("leave").setExecutor(this);
		// The prefix is read only here, so changing it in the config takes effect only after the
		// plugin is enabled again.
		prefix = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Settings.prefix"));
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(!(sender instanceof Player)) {
			this.sendConfigMessage(sender, "console");
			return true;
		}
		Player p = (Player) sender;
		
		if(args.length == 0) {
			// A world with no entry returns null here, and equalsIgnoreCase(null) is false, so the
			// player gets the notingame message.
			if(p.getWorld().getName().equalsIgnoreCase(getConfig().getString("Worlds." + p.getWorld().getName() + ".world"))) {
				String cmds = getConfig().getString("Worlds." + p.getWorld().getName() + ".commands");
				// Because the stored text begins with "/", chatting it runs it as a command for
				// the player.
				p.chat(cmds);
				return true;
			}
			this.sendConfigMessage(p, "notingame");
			return true;
		}
		if(args[0].equalsIgnoreCase("create")) {
			if(!p.hasPermission("leave.create")) {
				this.sendConfigMessage(p, "nopermission", "leave.create");
				return true;
			}
			// Takes one or two words after "create"; the stored command is "/" + args[1] + " " +
			// args[2], for example "create spawn now" stores "/spawn now". Extra words are
			// dropped.
			if(args.length > 1) {
				getConfig().set("Worlds." + p.getWorld().getName() + ".world", p.getWorld().getName());
				getConfig().set("Worlds." + p.getWorld().getName() + ".commands", "/" + args[1] + (args.length > 2 ? " " + args[2] : ""));
				saveConfig();
				this.sendConfigMessage(p, "created", args[0], args[1]);
			} else {
				getConfig().set("Worlds." + p.getWorld().getName() + ".world", p.getWorld().getName());
				getConfig().set("Worlds." + p.getWorld().getName() + ".commands", "/<command> leave");
				saveConfig();
				this.sendConfigMessage(p, "created");
			}
		}
		// This is a separate if, so a handled "create" reaches this test, fails it and ends at the
		// final return.
		if(args[0].equalsIgnoreCase("delete")) {
			if(!p.hasPermission("leave.delete")) {
				this.sendConfigMessage(p, "nopermission", "leave.delete");
				return true;
			}
			if(args.length > 1) {
				if(getConfig().getString("Worlds." + args[1] + ".world") == null) {
					this.sendConfigMessage(p, "noworld", args[1]);
					return true;
				}
				// Setting the world's whole section to null removes both its world and commands
				// keys.
				getConfig().set("Worlds." + args[1], null);
				saveConfig();
				this.sendConfigMessage(p, "removed");
				return true;
			} else {
				this.sendConfigMessage(p, "removeerror");
				return true;
			}
		}
		
		return true;
	}

	public void sendConfigMessage(CommandSender toSend, String text, String ... args) {
		// The extra args fill {0}, {1} and so on in order. For example, nopermission gets the
		// permission node as {0}.
		MessageFormat format = new MessageFormat(this.getConfig().getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(prefix + " " + ChatColor.translateAlternateColorCodes('&', message));
	}
	
}
