/*
 * Models one clickable menu entry with a name, an icon, lore lines and an enchant flag, rendered
 * to an ItemStack on demand; subclasses supply onClick.
 */
package me.neo.Parkour.GUI;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public abstract class GuiItem {
	private MaterialData icon;
	private String name;
	private List<String> lore;
	private GUI menu;
	private boolean enchant;
	
	public GuiItem(String name, MaterialData icon) {
		this.name = name;
		this.icon = icon;
		this.lore = new ArrayList<>();
	}
	
	public void addline(String lore) {
		this.lore.add(lore);
	}

	public String getName() {
		return name;
	}

	public boolean isEnchant() {
		return enchant;
	}

	public void setEnchant(boolean enchant) {
		this.enchant = enchant;
	}

	/**
	 * Builds a new stack from the icon on each call; the meta is read after the optional
	 * enchantment is added and written back after that enchantment is removed, and the amount is
	 * forced to 1.
	 */
	public ItemStack getitemstack() {
		ItemStack i = icon.toItemStack();
		if(enchant)
			i.addEnchantment(Enchantment.LOOT_BONUS_BLOCKS, 1);
		ItemMeta im = i.getItemMeta();
		im.setDisplayName(name);
		im.setLore(lore);
		if(enchant)
			i.removeEnchantment(Enchantment.LOOT_BONUS_BLOCKS);
		i.setItemMeta(im);
		i.setAmount(1);
		return i;
	}

	public GUI getMenu() {
		return this.menu;
	}

	public void setMenu(GUI menu) {
		this.menu = menu;
	}

	/**
	 * Stores the given list itself, so later addline calls append to the caller's list.
	 */
	public void setLore(List<String> list) {
		this.lore = list;
	}
	
	public abstract void onClick(Player p);

	public MaterialData getIcon() {
		return icon;
	}
	
	
	
	
}
