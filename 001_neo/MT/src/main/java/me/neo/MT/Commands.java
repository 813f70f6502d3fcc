/*
 * Handles the worth command for players only; console senders get no reply. With no arguments it
 * sells every item in inventory slots 0 to 35 whose material has a WorthList price in the config.
 * It removes those items, deposits the total through the shared Vault economy in Main, and reports
 * the sum and the new balance. With any argument it only reports the price of the material in the
 * main hand, or a noworth message.
 */
package me.neo.MT;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Commands implements CommandExecutor {

    Main plugin;
    
    public Commands(Main plugin) {
    	
    	this.plugin = plugin;
    }
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(label.equals("worth")) {
		if(!(sender instanceof Player)) {
			
			return true;
		}
		Player p = (Player) sender;
		if(args.length == 0) {
			int total = 0;
			
			// Indices 0 to 35 are the hotbar and main storage, so armour and offhand slots are
			// neither sold nor cleared.
			for(int i = 0; i < 36; i++) {
				ItemStack slot = p.getInventory().getItem(i);
				if(slot != null) {
					String itemname = p.getInventory().getItem(i).getType().name().toLowerCase();
					// getString serves as a presence test, so materials without a WorthList key
					// stay in place; for example, 64 stone priced 2 adds 128 to the total.
					if(plugin.getConfig().getString("WorthList." + itemname) != null) {
					int worth = plugin.getConfig().getInt("WorthList." + itemname);
					total += slot.getAmount() * worth;
					p.getInventory().setItem(i, null);
					}
					
				}
				
	
		
			}
			plugin.sendPlayerConfigMessage(p, "worth", String.valueOf(total));
			p.updateInventory();
			// The deposit happens once after the loop; for example, a 0 total still deposits 0 and
			// reports the unchanged balance.
			Main.econ.depositPlayer(p.getName(), total);
			plugin.sendPlayerConfigMessage(p, "newbalance", String.valueOf(Main.econ.getBalance(p.getName())));
			return true;
		}
		String itemname = p.getInventory().getItemInMainHand().getType().name().toLowerCase();
		    if(plugin.getConfig().getString("WorthList." + itemname) != null) {
		    int worth = plugin.getConfig().getInt("WorthList." + itemname);
		    plugin.sendPlayerConfigMessage(p, "worthhand", String.valueOf(worth));
		    return true;
		    }else  
		    {
		    	plugin.sendPlayerConfigMessage(p, "noworth");
		    return true;
		    }
		    
	}
		
		return true;
	}
}
