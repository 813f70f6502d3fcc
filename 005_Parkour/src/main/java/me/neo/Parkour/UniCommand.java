/*
 * Handles a command whose first argument picks the action: test reports the player's main-hand
 * item type, and jump launches a player who is in an arena, using a forward and an upward speed
 * given as arguments. Every path returns true, so Bukkit never shows the command's usage text.
 */
package me.neo.Parkour;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class UniCommand implements CommandExecutor {
	
	Main plugin;
	
	public UniCommand(Main plugin) {
		this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {
		if(args.length == 0){
			return true;
		}
		if((args[0].equalsIgnoreCase("reset")) || (args[0].equalsIgnoreCase("jump")) || (args[0].equalsIgnoreCase("test"))){
			if(args[0].equalsIgnoreCase("test") && sender instanceof Player){
				Player p = (Player)sender;
				sender.sendMessage("Item " +p.getInventory().getItemInMainHand().getType());
			}
			if(args[0].equalsIgnoreCase("reset")){
				
			}
			else if(args[0].equalsIgnoreCase("jump")){
				if(sender instanceof Player){
					if(sender.hasPermission("universal.jump")){
						Player p = (Player)sender;
						if(plugin.arena.containsKey(p.getUniqueId())){
							// At least three arguments are needed; values that are not numbers
							// make parseDouble throw.
							if(args.length < 3){
								sender.sendMessage("Usage: /universal jump <forward> <upward>");
								return true;
							}
							p.setVelocity(p.getLocation().getDirection().multiply(Double.parseDouble(args[1]))); //args[1] is the forward velocity, args[2] the upward velocity.
							// Reads back the velocity just set to keep its horizontal part, and
							// replaces only the vertical part. With a flat look along x and
							// arguments 2 and 0.5, the first step gives (2, 0, 0) and this one
							// gives (2, 0.5, 0).
							p.setVelocity(new Vector(p.getVelocity().getX(), Double.parseDouble(args[2]), p.getVelocity().getZ()));
						}
						else{
							plugin.sendConfigMessage(p, "notingame");
							return true;
						}
					}
					else{
						plugin.sendUniMessage(sender, "noperm");
					}
				}
				else{
					sender.sendMessage("Ingame only!");
				}
			}
		}
		return true;
	}
}
