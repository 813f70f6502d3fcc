/*
 * Binds a player to their own copy of the default GUI and opens it with a click callback that
 * reacts only to green wool entries.
 */
package me.neo.Parkour.user;

import me.neo.Parkour.GUI.GUI;
import me.neo.Parkour.GUI.GuiItem;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class User {
	private Player base;
	private GUI parkour;
	public User (Player user) {
		base=user;
		parkour=GUI.DEFAULT.clone();
	}
	/**
	 * Each call replaces the previous menu-wide callback. Only green wool forwards clicks
	 * to guiItem.
	 */
	public void openParkour(GuiItem guiItem) {
		parkour.openMenu(base);
		parkour.setItemsclick(new GUI.GuiItemClick() {
			public void onItemClick(Player p, GuiItem item) {
				if (item.getIcon().getItemType() == Material.WOOL) {
					// Wool colour is matched through its data value, so wool of any other colour
					// is ignored.
					if (item.getIcon().getData() == DyeColor.GREEN.getWoolData()) {
						guiItem.onClick(p);
					}
				}
			}
		});
	}
}
