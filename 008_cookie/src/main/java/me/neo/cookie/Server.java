/*
 * Gives a cookie item to a permitted player on the cookie command and keeps a running total of
 * handed-out cookies in the config. onEnable must run first, as it loads the prefix and the stored
 * total that the command uses.
 */
package me.neo.cookie;

import java.text.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Server extends JavaPlugin implements Listener {
	String prefix;
	int cookies;

	public void onEnable() {
		this.getConfig().options().copyDefaults();
		this.saveDefaultConfig();
		this.getCommand("cookie").setExecutor(this);
		prefix = ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("Settings.prefix"));
		cookies = getConfig().getInt("Cookies");
		
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (!(sender instanceof Player)) {
			return true;
		}
		Player p = (Player) sender;
		if (p.hasPermission("cookie.use")) {
			p.getInventory().addItem(new ItemStack(Material.COOKIE));
			p.updateInventory();
			// The total rises only for permitted players and is saved at once, so it survives a
			// restart.
			cookies = cookies + 1;
			sendConfigMessage(p, "cookie", cookies+"");
			getConfig().set("Cookies", cookies);
			saveConfig();
		}

		return true;
	}

	public void sendConfigMessage(CommandSender toSend, String text, String... args) {
		// Placeholders fill from args in order, so "Total {0}" with "5" gives "Total 5".
		MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(prefix + " "+ChatColor.translateAlternateColorCodes('&', message));      
	}
}
