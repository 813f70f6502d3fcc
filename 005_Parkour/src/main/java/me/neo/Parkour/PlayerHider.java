/*
 * Turns two configured items into actions for players inside a parkour arena (invs) or a pyramid
 * arena (pparena). The leave item runs the matching leave command as the player, and the toggle
 * item switches whether that player sees everyone else. A quit listener ends the parkour run of a
 * player who disconnects.
 */
package me.neo.Parkour;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerHider implements Listener{
	Main plugin;
	
	public PlayerHider(Main plugin){
		this.plugin = plugin;
	}
	@EventHandler
	public void onarenaitemuse(PlayerInteractEvent e){
		Action action = e.getAction();
		ItemStack item = e.getItem();
		Player p = e.getPlayer();

		// Pressure plates and empty hands are ignored.
		if(action == Action.PHYSICAL ||item == null|| item.getType() == Material.AIR)
			return;
		// Material.getMaterial returns null for an unknown name, so a bad leaveItem never matches.
		// Parkour membership is checked first, so a player in both maps gets "/pk leave".
		if(item.getType() == Material.getMaterial(plugin.leaveItem) && (plugin.invs.containsKey(p.getUniqueId()) || plugin.pparena.containsKey(p.getUniqueId()))){
			e.setCancelled(true);
			if(plugin.invs.containsKey(p.getUniqueId())){
				p.chat("/pk leave");
				return;
			}if(plugin.pparena.containsKey(p.getUniqueId())){
				p.chat("/pp leave");
				return;
			}
		}if(item.getType() == Material.getMaterial(plugin.toggleItem) && (plugin.invs.containsKey(p.getUniqueId()) || plugin.pparena.containsKey(p.getUniqueId()))){
			e.setCancelled(true);
			// Only what p sees changes. The hide set, keyed by player name, holds the current
			// state so the next use reverses it.
			if(plugin.hide.contains(p.getName())){
				for(Player op: Bukkit.getServer().getOnlinePlayers()){
					if(!op.equals(p)){
						p.showPlayer(op);
					}
				}
			plugin.hide.remove(p.getName());
			plugin.sendConfigMessage(p, "showing");
			}else{
				for(Player op: Bukkit.getOnlinePlayers()){
					if(!op.equals(p)){
						p.hidePlayer(op);
					}
				}
			plugin.hide.add(p.getName());
			plugin.sendConfigMessage(p, "hidden");
			}
			
		}
	}
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e){
		Player p = e.getPlayer();
		if(plugin.invs.containsKey(p.getUniqueId())){
			p.getInventory().clear();
			plugin.finish(p);
		}
	}
}
