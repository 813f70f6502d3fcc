// Stand-in for Bukkit's Enchantment.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment();

    private Enchantment() {
    }
}
