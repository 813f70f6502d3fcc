/*
 * Bukkit plugin that saves its default config on enable and registers itself for events. It then
 * cancels right-clicks made while holding a minecart or boat by players lacking the
 * "minecart.place" permission, telling them the configured "msg" text.
 */
package me.neo.main;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener{
	
	public void onEnable() {
		
		getConfig().options().copyDefaults();
		saveDefaultConfig();
		// Without registering this object, neither handler below is ever called.
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		if(e.getBlockPlaced().equals(Material.MINECART)) {
			Player p = e.getPlayer();
			
			if(p.hasPermission("minecart.place")) {
				return;
			}else {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		ItemStack is = p.getInventory().getItemInMainHand();
		// Because && binds tighter than ||, a plain minecart matches only when right-clicking a
		// block, while the other minecarts and boats also match in air: a BOAT clicked in air is
		// caught, a MINECART clicked in air is not.
		if((e.getAction().equals(Action.RIGHT_CLICK_BLOCK) && is.getType().equals(Material.MINECART)) ||
		(e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.RIGHT_CLICK_AIR)) && (is.getType().equals(Material.EXPLOSIVE_MINECART)||
		is.getType().equals(Material.HOPPER_MINECART) ||
		is.getType().equals(Material.POWERED_MINECART) ||
		is.getType().equals(Material.STORAGE_MINECART) ||
		is.getType().equals(Material.BOAT) ||
		is.getType().equals(Material.BOAT_ACACIA) ||
		is.getType().equals(Material.BOAT_BIRCH) ||
		is.getType().equals(Material.BOAT_DARK_OAK) ||
		is.getType().equals(Material.BOAT_JUNGLE) ||
		is.getType().equals(Material.BOAT_SPRUCE)) ) {
			if(p.hasPermission("minecart.place")) {
				return;
			}else {
				// Converts & colour codes, so "&cNo" shows as red "No".
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("msg")));
				e.setCancelled(true);
			}
		}
	}
	
}
