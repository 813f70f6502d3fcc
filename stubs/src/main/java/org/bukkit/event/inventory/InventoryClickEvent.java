// Stand-in for Bukkit's InventoryClickEvent: a click on a slot of the open (top) inventory or of
// the player's own.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final Player who;
    private final Inventory top, clicked;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(Player who, Inventory top, Inventory clicked, int slot, ClickType click) {
        this.who = who;
        this.top = top;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
    }

    public Player getWhoClicked() {
        return who;
    }

    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getCurrentItem() {
        return clicked.getItem(slot);
    }

    public ClickType getClick() {
        return click;
    }
}
