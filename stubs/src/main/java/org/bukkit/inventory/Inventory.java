// Stand-in for Bukkit's Inventory: numbered slots with a title and a holder.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getName() {
        return title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** Nothing, air or an amount of 0 or less leaves the slot empty. */
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public void clear() {
        setContents(new ItemStack[0]);
    }

    /** Fills stacks of the same item up to 64, then empty slots; what does not fit is given back. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            int amount = add[n].getAmount();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] != null && items[i].isSimilar(add[n]) && items[i].getAmount() < 64) {
                    // Always 64 here, where Bukkit caps each stack at the item's own maximum stack
                    // size.
                    int move = Math.min(amount, 64 - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + move);
                    amount -= move;
                }
            }
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] == null) {
                    ItemStack s = add[n].clone();
                    s.setAmount(Math.min(amount, 64));
                    items[i] = s;
                    amount -= s.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack s = add[n].clone();
                s.setAmount(amount);
                left.put(n, s);
            }
        }
        return left;
    }
}
