// Stand-in for Bukkit's ItemStack: a material, an amount, a data value, a meta and enchantments.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    /** The material of that numeric id. */
    public ItemStack(int id) {
        this(Material.getMaterial(id));
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy of the meta: changes count once it is set back. */
    public ItemMeta getItemMeta() {
        if (meta == null) {
            return type == Material.FIREWORK ? new FireworkMeta() : new ItemMeta();
        }
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
        return true;
    }

    public void addEnchantment(Enchantment e, int level) {
        enchantments.put(e, level);
    }

    public int removeEnchantment(Enchantment e) {
        Integer level = enchantments.remove(e);
        return level == null ? 0 : level;
    }

    public boolean isSimilar(ItemStack o) {
        // Enchantments are left out here, unlike Bukkit, where they sit in the meta and so count
        // toward similarity.
        return o != null && type == o.type && durability == o.durability && Objects.equals(meta, o.meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && isSimilar((ItemStack) o) && amount == ((ItemStack) o).amount;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + amount;
    }

    @Override
    public ItemStack clone() {
        ItemStack s = new ItemStack(type, amount, durability);
        s.meta = meta == null ? null : meta.clone();
        s.enchantments = new HashMap<>(enchantments);
        return s;
    }

    @Override
    public String toString() {
        String name = meta == null || meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"";
        return amount + " x " + type + (durability != 0 ? ":" + durability : "") + name;
    }
}
