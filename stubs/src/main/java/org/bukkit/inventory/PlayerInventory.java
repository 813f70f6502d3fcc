// Stand-in for Bukkit's PlayerInventory: the 36 main slots, 0 to 8 the hotbar, one of them held.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory(Player player) {
        // The player is ignored: the holder is null, unlike Bukkit's.
        super(null, 36, "Inventory");
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        held = slot;
    }

    /** AIR when the held slot is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack i = getItem(held);
        return i == null ? new ItemStack(Material.AIR) : i;
    }
}
