/*
 * Registers one shaped crafting recipe when the plugin is enabled, turning eight gold blocks
 * around an apple into the enchanted golden apple.
 */
package me.neo.NA;

import org.bukkit.Material;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class Apple extends JavaPlugin implements Listener {

    public void onEnable() {
        // Data value 1 makes this the enchanted golden apple
        ItemStack item = new ItemStack(Material.GOLDEN_APPLE, 1, (short) 1);
        ShapedRecipe recipe = new ShapedRecipe(item);
        // The grid is three rows of three, so '#' fills the eight border slots and '%' the centre
        // slot.
        recipe.shape("###", "#%#", "###");
        recipe.setIngredient('#', Material.GOLD_BLOCK);
        recipe.setIngredient('%', Material.APPLE);
        getServer().addRecipe(recipe);
    }
    
}
