/*
 * Handles the pyramid command for players. With no arguments or an unknown word it shows help
 * lists from the config. Its subcommands set up arenas (create, setcondition, setblock, addsign,
 * delete or remove, setlobby), show admin help, or leave a running game. Setup writes to ppArena
 * and saves it, then copies the values into plugin caches that the arena listener reads. A sign
 * can be made only after both setblock and setcondition have run for that arena.
 */
package me.neo.Parkour;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PyramidCommand implements CommandExecutor {
   Main plugin;

   public PyramidCommand(Main plugin) {
      this.plugin = plugin;
   }

   public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console senders get only a message, since every subcommand treats the sender as a
        // Player.
        if (!(sender instanceof Player)) {
            plugin.sendPyramidConfigMessage(sender, "console");
            return true;
        }
      Player p = (Player)sender;
        // With no arguments, players get the normal help, and those with pp.setup get the admin
        // help after it.
        if (args.length == 0) {
            this.help(p);
            if (p.hasPermission("pp.setup")) {
                this.helpAdmin(p);
                return true;
            }
          return true;
        }
        // Any word not in this list shows the admin help, whatever the player's permissions.
        if (!args[0].equalsIgnoreCase("help") &&
                !args[0].equalsIgnoreCase("setlobby") &&
                !args[0].equalsIgnoreCase("quit") &&
                !args[0].equalsIgnoreCase("leave") &&
                !args[0].equalsIgnoreCase("delete") &&
                !args[0].equalsIgnoreCase("remove") &&
                !args[0].equalsIgnoreCase("admin") &&
                !args[0].equalsIgnoreCase("addsign") &&
                !args[0].equalsIgnoreCase("create") &&
                !args[0].equalsIgnoreCase("setblock") &&
                !args[0].equalsIgnoreCase("setcondition")) {
            this.helpAdmin(p);
            return true;
        }
        if (args[0].equalsIgnoreCase("help")) {
            // Players with pp.help get the admin list here, and others get the normal list.
            if (p.hasPermission("pp.help")) {
                this.helpAdmin(p);
            } else {
                this.help(p);
            }
        return true;
        }

       if (args[0].equalsIgnoreCase("setcondition")) {
           if (!p.hasPermission("pp.setup")) {
               plugin.sendPyramidConfigMessage(p, "noperm");
               return true;
           }
           // Needs an arena name and a condition, so at least three arguments, as in "setcondition
           // pyr1 break".
           if (args.length <= 2) {
               this.helpAdmin(p);
               return true;
           }
           if (plugin.ppArena.getString("arena." + args[1]) == null) {
               plugin.sendPyramidConfigMessage(p, "noexist", args[1]);
               return true;
          }
           // The condition is matched ignoring case but stored as typed, so "BREAK" is saved as
           // "BREAK".
           if (!args[2].equalsIgnoreCase("break") && !args[2].equalsIgnoreCase("normal")) {
               p.sendMessage("Only normal or break count");
               return true;
          }
           plugin.ppArena.set("arena."+args[1] + ".type", args[2]);
           plugin.savePPArena();
           // pptype is the cache addsign checks before it will make a sign.
           plugin.pptype.put(args[1], args[2]);
           plugin.sendPyramidConfigMessage(p, "conditionset", args[1], args[2]);
           return true;
       }
       if (args[0].equalsIgnoreCase("setblock")) {
           if (!p.hasPermission("pp.setup")) {
               plugin.sendPyramidConfigMessage(p, "noperm");
               return true;
           }
             // With only "setblock" given, index 1 does not exist and the command returns without
             // a message.
             try{
              if(args[1] == null){
                return true;}}
         catch(ArrayIndexOutOfBoundsException e){
           return true;
         }
           Location loc;
           try {
                // A null set makes only air see-through, so this finds the first solid block
                // within 3 blocks.
                loc = p.getTargetBlock((Set<Material>)null, 3).getLocation();
           } catch (NullPointerException e) {
               p.sendMessage(ChatColor.DARK_RED + "Must be a block!");
               return true;
         }
           Block b = loc.getBlock();
           // Stores the location in serialized map form and the block's type name. blocklocation
           // is what the break handler compares against.
           plugin.ppArena.set("arena."+args[1] + ".blocktohold", loc.serialize());
           plugin.ppArena.set("arena."+args[1] + ".blocktogive", b.getType().name());
           plugin.savePPArena();
           plugin.blocktype.put(args[1], b.getType().name());
           plugin.blocklocation.put(args[1], loc);
           plugin.sendPyramidConfigMessage(p, "setblock", b.getType().name());
         return true;
       }
        if (args[0].equalsIgnoreCase("setlobby")){
            if (!p.hasPermission("pp.setup")) {
               plugin.sendPyramidConfigMessage(p, "noperm");
               return true;
          }
           ArenaManager.createWildLobby(plugin, p.getLocation(), "pyramid");
           plugin.sendPyramidConfigMessage(p, "lobbymade", p.getWorld().getName());
            return true;
      }
        // "quit" and "leave" do the same thing. The name is read for the "left" message before
        // finish() removes the map entry.
        if ((args[0].equalsIgnoreCase("quit")) || (args[0].equalsIgnoreCase("leave"))) {
            if (!plugin.pparena.containsKey(p.getUniqueId())) {
              plugin.sendPyramidConfigMessage(p, "noarena"); 
              return true;
          }
           ArenaManager.teleportToWildLobby(plugin, p, "pyramid");
          p.setGameMode(GameMode.ADVENTURE);
           Main.get().sendPyramidConfigMessage(p, "left", plugin.pparena.get(p.getUniqueId()));
           Main.get().finish(p);
          return true;
      }
        if (args[0].equalsIgnoreCase("create")) {
            if (!p.hasPermission("pp.setup")) {
               plugin.sendPyramidConfigMessage(p, "noperm");
               return true;
          }
            // Exactly one arena name is required, and extra words show the admin help.
            if (args.length != 2) {
              this.helpAdmin(p);
              return true;
          }
            if (plugin.ppArena.get("arena." + args[1]) == null) {
               // An arena is created at the player's current location only when no arena.<name>
               // entry exists.
               ArenaManager.createWildArena(plugin, args[1], p.getLocation(), "pyramid", 0, true);
               plugin.sendPyramidConfigMessage(p, "created", args[1]);
               return true;
          }
           plugin.sendPyramidConfigMessage(p, "exists", args[1]);
           return true;
      }

        if (args[0].equalsIgnoreCase("admin")) {
            if (p.hasPermission("pp.help")) {
            helpAdmin(p);
             return true;
        }
           plugin.sendPyramidConfigMessage(p, "noperm");
           return true;
  }

        if (args[0].equalsIgnoreCase("addsign")) {

            if (!p.hasPermission("pp.setup")) {
               plugin.sendPyramidConfigMessage(p, "noperm");
               return true;
          }
            // With fewer than three arguments the command returns without a message.
            if(args.length<=2){
                return true;}
            // setblock writes blocktogive, so this checks that the arena has a block to hold.
            if (plugin.ppArena.getString("arena." + args[1] + ".blocktogive") == null) {
                plugin.sendPyramidConfigMessage(p, "noblock");
        return true;
            }
           // The target must be a wall sign within 3 blocks. Any other target ends the command
           // without a message.
           Location loc = p.getTargetBlock((HashSet<Byte>)null, 3).getLocation();

            if (loc.getBlock().getType().equals(Material.WALL_SIGN)) {
               Block b = loc.getBlock();
               Sign s = (Sign)b.getState();
               if (!plugin.pptype.containsKey(args[1])) {
                   plugin.sendPyramidConfigMessage(p, "nocondition");
                  return true;
          }
                if (s.getLine(1) != null) {                    
                    // Signs whose first line already carries the horse race prefix are left alone.
                    if (s.getLine(0).equals(plugin.hprefix)) {
                       plugin.sendPyramidConfigMessage(p, "pluginsign", "horse race");
                       return true;
          }

                // The four lines are set to the prefix, the arena name, the condition and the
                // cost.
                s.setLine(0, plugin.pprefix);
                s.setLine(1, plugin.pline1.replace("%arena%", args[1]));
                s.setLine(2, plugin.pline2.replace("%type%", plugin.pptype.get(args[1])));
                    if (plugin.ppusecost) {
                      try {
                        // With costs on, the number on the sign's fourth line becomes the cost, so
                        // "5" gives "$5". Text that is not a whole number sends an error and
                        // returns.
                        s.setLine(3, plugin.pline3.replace("%cost%", "$" + Integer.parseInt(s.getLine(3))));
                      } catch(NumberFormatException e) {
                        p.sendMessage(ChatColor.DARK_RED + "Must be a number!");
                         s.setLine(3, plugin.pline3.replace("%cost%", "$5"));
                         return true;
          }
         } else {
                      s.setLine(3, plugin.pline3);
          }

                // The lines are set on a state snapshot, and update() writes them to the block in
                // the world.
                s.update();
                  return true;
        }
  }
            return true;
   }

        if (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("remove")){

            if (!p.hasPermission("pp.setup")) {
            plugin.sendPyramidConfigMessage(p, "noperm");
               return true;
        }
            // Exactly one arena name is required.
            if (args.length != 2) {
                helpAdmin(p);
               return true;
          }
        if (plugin.ppArena.getString("arena." + args[1]) == null) {
           plugin.sendPyramidConfigMessage(p, "noexist");
               return true;
        }
         ArenaManager.removeWildArena(plugin, args[1], "pyramid");
               plugin.sendPyramidConfigMessage(p, "removed", args[1]);
           return true;
        } 
        return true;

  }

   private void helpAdmin(Player p) {
      // Each configured help line is sent with & colour codes turned into colours, so "&aHelp"
      // shows in green.
      List<String> rules = Main.get().pp.getStringList("Settings.helpadmin");
      Iterator<String> it = rules.iterator();

      while(it.hasNext()) {
         String s = it.next();
         p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
      }

   }

   private void help(Player p) {
      List<String> rules = this.plugin.pp.getStringList("Settings.help");
      Iterator<String> it = rules.iterator();

      while(it.hasNext()) {
         String s = it.next();
         p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
      }

   }
}
