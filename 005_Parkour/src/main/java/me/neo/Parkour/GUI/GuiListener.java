package me.neo.Parkour.GUI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Hands a click in a GUI menu to that menu's onClick; the click is cancelled so the menu's items
 * stay where they are.
 */
public class GuiListener implements Listener {

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// getClickedInventory is null outside the window. Clicks in the player's own inventory
		// under a menu are not cancelled, because its holder is the player.
		if (e.getClickedInventory() != null && e.getClickedInventory().getHolder() instanceof GUI) {
			e.setCancelled(true);
			((GUI) e.getClickedInventory().getHolder()).onClick((Player) e.getWhoClicked(), e.getSlot());
		}
	}
}
