/*
 * A chest-style menu that maps slot numbers to clickable items, builds its Bukkit inventory on
 * first use, and sends each click first to the item and then to an optional menu-wide listener. A
 * one-row shop menu is built when the class loads, with accept, info and cancel items. Clicks
 * reach items only through onClick(Player, int).
 */
package me.neo.Parkour.GUI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.neo.Parkour.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Wool;

public class GUI implements InventoryHolder {

    public static final GUI DEFAULT;
    static {
        // Runs when the class is first loaded, so Main.get() must already return a configured
        // instance by then. One row gives 9 slots, and the accept, sign and cancel items go in
        // slots 1, 4 and 7.
        DEFAULT = new GUI(Main.get().getGuiTitle(), 1);
        GuiItem Cancel = new GuiItem(Main.get().getGuiCancel(), new Wool(DyeColor.RED)){
            public void onClick(Player p) {
              p.closeInventory();
            }
        }; Cancel.setLore(Arrays.asList(ChatColor.DARK_RED+"Cancel Purchase of Arena", ChatColor.DARK_RED+"Exit Shop"));
        DEFAULT.setItem(7, Cancel);
        GuiItem Accept = new GuiItem(Main.get().getGuiAccept(), new Wool(DyeColor.GREEN)){
            public void onClick(Player p) {
                p.closeInventory();
            }
        }; Accept.setLore(Arrays.asList(ChatColor.DARK_GREEN+"Purchase this Arena", ChatColor.DARK_GREEN+"No Refund!"));
        DEFAULT.setItem(1, Accept);
        GuiItem InfoSign = new GuiItem("Arena Shop", new MaterialData(Material.SIGN)) {
            public void onClick(Player p) {
            }
        };
        DEFAULT.setItem(4, InfoSign);
    }

    private int row;
    private String name;
    private Inventory inventory;
    private Map<Integer, GuiItem> items;
    private GuiItemClick itemsclick;

    public GUI(String name, int row) {
        this.name = name;
        this.row = row;
        this.items = new HashMap<>();
    }

    @Override
    public Inventory getInventory() {
        if (inventory == null) {
            // The inventory is created on first access, with this object as its holder and 9 slots
            // per row, so two rows give 18 slots.
            inventory = Bukkit.createInventory(this, 9 * row, name);
        }
        return inventory;
    }

    public void setItem(int x, int y, GuiItem item) {
        // Turns column x and row y into a slot number; for example, x=3 and y=2 give 9*2+3 = 21.
        // The value of x is not checked against 0 to 8.
        setItem(9 * y + x, item);
    }

    public void setItem(int slot, GuiItem guiItem) {
        items.put(slot, guiItem);
        getInventory().setItem(slot, guiItem.getitemstack());
        // Each item records the last menu it was placed in, so when clone reuses an item, the item
        // points to the copy.
        guiItem.setMenu(this);
    }

    public void openMenu(Player player) {
        if (player.getOpenInventory() != null) {
            player.closeInventory();
        }
        player.openInventory(getInventory());
    }

    @Override
    public GUI clone() {
        GUI menu = new GUI(name, row);
        for (Integer slot : items.keySet()) {
            // The copy holds the same GuiItem instances, but the itemsclick listener is not
            // carried over.
            menu.setItem(slot, items.get(slot));
        }
        return menu;
    }

    public abstract static class GuiItemClick {
        public abstract void onItemClick(Player player, GuiItem item);
    }

    public void setItemsclick(GuiItemClick itemsclick) {
        this.itemsclick = itemsclick;
    }

    public void onClick(Player player, int slot) {
        final GuiItem item = items.get(slot);
        // A click on an empty slot, or on a slot with no mapped item, does nothing.
        if (item == null) {
            return;
        }
        item.onClick(player);
        if (itemsclick != null) {
            itemsclick.onItemClick(player, item);
        }
    }
}
