/*
 * Runs the pyramid game for players listed in pparena. Movement drives play. A player's first move
 * loads the arena's fail blocks, win block and checkpoint block from ppArena into caches, and
 * later moves test the block at the player's feet for a checkpoint, the win or a failure. Breaking
 * the arena's configured block hands the player a copy and spawns creatures, tracked in ppentity,
 * which are removed when their target wins, dies or is lost. hasBlock blocks a second pickup and
 * must be true for the win block to count.
 */
package me.neo.Parkour;

import com.connorlinfoot.titleapi.TitleAPI;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.server.v1_12_R1.PacketPlayInClientCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;

public class PyramidArena implements Listener {
   Main plugin;

   public PyramidArena(Main plugin) {
      this.plugin = plugin;
   }

   @EventHandler
   public void onPMoveEvent(PlayerMoveEvent e) {
      Player p = e.getPlayer();
      if (Main.get().pparena.containsKey(p.getUniqueId())) {
         String arena = Main.get().pparena.get(p.getUniqueId());
         // The caches are filled per arena on the first move seen there, and that move does
         // nothing else. arenablocks keys carry a "pyramid" prefix, while pwinblock and
         // pcheckpointblock use the bare arena name.
         if (Main.get().arenablocks.get("pyramid" + arena) == null) {
            ArrayList<String> blocks = new ArrayList<String>();
            Iterator<String> i = Main.get().ppArena.getStringList("arena." + arena + ".blocks").iterator();

            while(i.hasNext()) {
               String b = i.next();
               blocks.add(b);
            }

            Main.get().arenablocks.put("pyramid" + arena, blocks);
            Main.get().pwinblock.put(arena, Main.get().ppArena.getString("arena." + arena + ".winblock"));
            Main.get().pcheckpointblock.put(arena, Main.get().ppArena.getString("arena." + arena + ".checkpointblock"));
         } else if (p.getLocation().getBlock() != null) {
            // Block names are compared ignoring case, so "gold_block" in the config matches
            // GOLD_BLOCK.
            if (p.getLocation().getBlock().getType().name().equalsIgnoreCase(Main.get().pcheckpointblock.get(arena))) {
               int x;
               int z;
               int bx;
               int bz;
               if (Main.get().checkpoint.containsKey(p.getUniqueId())) {
                  x = (int)Main.get().checkpoint.get(p.getUniqueId()).getX();
                  z = (int)Main.get().checkpoint.get(p.getUniqueId()).getZ();
                  bx = (int)p.getLocation().getX();
                  bz = (int)p.getLocation().getZ();
                  // Coordinates are cut to whole blocks, so standing on the same checkpoint does
                  // not record it again on every move. For example, a stored x of 12.8 and a
                  // current x of 12.1 both give 12 and nothing happens, while moving to 13.0
                  // records a new checkpoint. The cast rounds toward zero, so -0.4 and 0.4 both
                  // give 0.
                  if (x != bx || z != bz) {
                     Main.get().addCheckpoint(p);
                     Main.get().sendPyramidConfigMessage(p, "checkpoint");
                     Main.get().checkpoint.put(p.getUniqueId(), p.getLocation());
                  }
               } else {
                  Main.get().addCheckpoint(p);
                  Main.get().sendPyramidConfigMessage(p, "checkpoint");
                  Main.get().checkpoint.put(p.getUniqueId(), p.getLocation());
               }
            } else if (p.getLocation().getBlock().getType().name().equalsIgnoreCase(Main.get().pwinblock.get(arena))) {
               // Reaching the win block without the broken block only sends a notice, and the run
               // goes on.
               if (!Main.get().hasBlock.get(p.getUniqueId())) {
                  this.plugin.sendPyramidConfigMessage(p, "noblock");
               } else {
                  p.getInventory().clear();
                  if (this.plugin.pptitle) {
                     TitleAPI.sendTitle(p, 1, 3, 1, Main.get().ppfinish.replace("%arena%", Main.get().pparena.get(p.getUniqueId())), Main.get().sub);
                  } else {
                     Main.get().sendPyramidConfigMessage(p, "finish", this.plugin.pparena.get(p.getUniqueId()));
                  }

                  ArenaManager.teleportToWildLobby(Main.get(), p, "pyramid");
                  // The reward commands run 10 ticks after the lobby teleport rather than at once.
                  Bukkit.getScheduler().runTaskLater(Main.get(), () -> {
                     itemGive(p, arena);
                  }, 10L);
                  List<Entity> entityList = this.plugin.ppentity;
                  if (entityList == null) {
                     return;
                  }

                  try {
                     Iterator<Entity> it = entityList.iterator();

                     while(it.hasNext()) {
                        Entity entity = it.next();
                        Creature z = (Creature)entity;
                        // Creatures with no target, or targeting this player, are despawned and
                        // taken out of the list. Those chasing other players stay.
                        if (z.getTarget() == null || z.getTarget().equals(p)) {
                           entity.remove();
                           it.remove();
                        }
                     }
                  } catch (ConcurrentModificationException ignored) {
                  }

                  Main.get().finish(p);
               }
            } else {
               Location loc = p.getLocation();
               // Touching any listed fail block counts a failure and sends the player back to the
               // last checkpoint. If no checkpoint has been reached, the player goes back to the
               // arena start in ppLocation.
               if (Main.get().arenablocks.get("pyramid" + arena).contains(loc.getBlock().getType().name())) {
                  Main.get().addfail(p);
                  if (Main.get().checkpoint.containsKey(p.getUniqueId())) {
                     p.teleport(Main.get().checkpoint.get(p.getUniqueId()));
                     Main.get().sendPyramidConfigMessage(p, "checkpointrespawn");
                  } else {
                     p.teleport(Main.get().ppLocation.get(arena));
                     Main.get().sendPyramidConfigMessage(p, "respawnstart");
                  }
               } else if (loc.getY() <= 0.0D && Main.get().arenablocks.get("pyramid" + arena).contains("VOID")) {
                  Main.get().addfail(p);
                  if (Main.get().checkpoint.containsKey(p.getUniqueId())) {
                     p.teleport(Main.get().checkpoint.get(p.getUniqueId()));
                     Main.get().sendPyramidConfigMessage(p, "checkpointrespawn");
                  } else {
                     p.teleport(Main.get().ppLocation.get(arena));
                     Main.get().sendPyramidConfigMessage(p, "respawnstart");
                  }
               }
            }
         }
      }

   }

   /**
    * Runs each command in arena.<name>.commands as the console, with %player% replaced by the
    * player's name, so "give %player% diamond 1" becomes "give <name> diamond 1".
    */
   private void itemGive(Player p, String arena) {
      if (this.plugin.ppArena.getStringList("arena." + arena + ".commands") == null) {
         return;
      }

      List<String> commands = this.plugin.ppArena.getStringList("arena." + arena + ".commands");
      Iterator<String> it = commands.iterator();

      while(it.hasNext()) {
         String c = it.next();
         String co = c.replaceAll("%player%", p.getName());
         this.plugin.getServer().dispatchCommand(this.plugin.getServer().getConsoleSender(), co);
      }

   }

   @EventHandler
   public void onBlockBreak(BlockBreakEvent e) {
      Player p = e.getPlayer();
      // Every block break by a pyramid player is cancelled. The only effect allowed is picking up
      // the configured block once.
      if (this.plugin.pparena.containsKey(p.getUniqueId())) {
         if (this.plugin.hasBlock.get(p.getUniqueId())) {
            this.plugin.sendPyramidConfigMessage(p, "hasblock");
            e.setCancelled(true);
         } else {
            e.setCancelled(true);
            String arena = this.plugin.pparena.get(p.getUniqueId());
            Location loc = e.getBlock().getLocation();
            // The whole Location is compared, so the world and block coordinates must match what
            // setblock stored.
            if (this.plugin.blocklocation.get(arena).equals(loc)) {
               Material b = e.getBlock().getType();
               // Gives one item of the broken block's type, and the block stays in place because
               // the break is cancelled.
               ItemStack i = new ItemStack(Material.getMaterial(String.valueOf(b)));
               p.getInventory().addItem(i);
               p.updateInventory();
               this.plugin.hasBlock.put(p.getUniqueId(), true);
               Random r = new Random();
               // nextInt(6) gives 0 to 5, so x moves by -2 to 3 and z by -3 to 2 blocks from the
               // player. The height is then set to the held block's y.
               Location ploc = p.getLocation().clone().add(r.nextInt(6) - 2, 0.0D, r.nextInt(6) - 3);
               ploc.setY(this.plugin.blocklocation.get(arena).getY());
               // Creatures spawn only when that spot is air. Otherwise the block is still handed
               // over but nothing spawns.
               if (ploc.getBlock().getType().equals(Material.AIR)) {
                  // Spawns EntitySpawn.amount creatures of the configured type, named with &
                  // colour codes. Each is aimed at the breaker and added to ppentity so the win,
                  // death and target handlers can remove it.
                  for(int j = 0; j < this.plugin.pp.getInt("EntitySpawn.amount"); ++j) {
                     Creature c = (Creature)ploc.getWorld().spawnEntity(ploc, EntityType.fromName(this.plugin.pp.getString("EntitySpawn.entity")));
                     c.setCustomName(ChatColor.translateAlternateColorCodes('&', this.plugin.pp.getString("EntitySpawn.name")));
                     c.setTarget(p);
                     c.setRemoveWhenFarAway(true);
                     c.setCanPickupItems(false);
                     this.plugin.ppentity.add(c);
                  }
               }
            }

         }
      }
   }

   @EventHandler
   public void onPlayerDeath(PlayerDeathEvent e) {
      Player p = e.getEntity();
      if (this.plugin.pparena.containsKey(p.getUniqueId())) {
         String arena = this.plugin.pparena.get(p.getUniqueId());
         List<Entity> entityList = this.plugin.ppentity;
         if (entityList == null) {
            return;
         }

         // Drops are cleared so nothing is left lying in the arena.
         e.getDrops().clear();
         ((CraftPlayer)p).getHandle().playerConnection.a(new PacketPlayInClientCommand(PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN));
         if (Main.get().checkpoint.containsKey(p.getUniqueId())) {
            p.teleport(Main.get().checkpoint.get(p.getUniqueId()));
            Main.get().sendPyramidConfigMessage(p, "checkpointrespawn");
         } else {
            p.teleport(Main.get().ppLocation.get(arena));
            Main.get().sendPyramidConfigMessage(p, "respawnstart");
         }

         // Hands out the arena items again after the respawn.
         SignManager.giveItem(p, this.plugin.pparena.get(p.getUniqueId()), "pyramid");

         try {
            Iterator<Entity> it = entityList.iterator();

            while(it.hasNext()) {
               Entity entity = it.next();
               Creature z = (Creature)entity;
               if (z.getTarget() == null || z.getTarget().equals(p)) {
                  entity.remove();
                  it.remove();
               }
            }
         } catch (ConcurrentModificationException ignored) {
         }
      }

   }

   @EventHandler
   public void onTargetChange(EntityTargetEvent e) {
      // Only a lost target or a dead target is handled. Other target changes pass through.
      if (e.getReason().equals(EntityTargetEvent.TargetReason.FORGOT_TARGET) || e.getReason().equals(EntityTargetEvent.TargetReason.TARGET_DIED)) {
         List<Entity> entityList = this.plugin.ppentity;
         if (entityList == null) {
            return;
         }

         try {
            Iterator<Entity> it = entityList.iterator();

            while(it.hasNext()) {
               Entity entity = it.next();
               // A living tracked creature that lost its target is despawned and taken out of
               // ppentity, and the event is cancelled so it picks no new target.
               if (!entity.isDead() && entity.equals(e.getEntity())) {
                  e.setCancelled(true);
                  e.getEntity().remove();
                  this.plugin.ppentity.remove(e.getEntity());
               }
            }
         } catch (ConcurrentModificationException ignored) {
         }
      }

   }
}
