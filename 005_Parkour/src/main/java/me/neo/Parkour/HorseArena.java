/*
 * Keeps horse race arenas in order by reacting to server events, reading and writing the arena
 * state held on the plugin object. When a player quits, the code frees their start slot, removes
 * their horse, lowers the arena head count and refreshes the join sign. Until an arena is marked
 * started, sideways moves are blocked. A rider standing over a finish block ends the race for
 * every online player mapped to that arena, rewards the rider, and sends everyone to the lobby
 * five seconds later. Damage to tracked horses and arena players is cancelled, and riders cannot
 * dismount unless they are listed in the end map.
 */
package me.neo.Parkour;

import com.connorlinfoot.titleapi.TitleAPI;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;

/**
 * Holds no state of its own besides the plugin reference; every map it reads or changes is a field
 * of that object.
 */
public class HorseArena implements Listener {
    Main plugin;

    public HorseArena(Main plugin) {
        this.plugin = plugin;
    }


    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        // Only players mapped in harenas are handled. The else-if chain clears just the first
        // start slot, checked from 1 to 4, whose UUID matches the player.
        if (plugin.harenas.containsKey(p.getUniqueId())) {
            String arena = plugin.harenas.get(p.getUniqueId());
            for (Horse h : plugin.horse) {
                if (h.getOwner().equals(p)) {
                    h.remove();
                }
            }
            if (p.getUniqueId().equals(plugin.pos1.get(arena))) {
                plugin.pos1.remove(arena);
                plugin.pos1name.remove(arena);
            } else if (p.getUniqueId().equals(plugin.pos2.get(arena))) {
                plugin.pos2.remove(arena);
                plugin.pos2name.remove(arena);
            } else if (p.getUniqueId().equals(plugin.pos3.get(arena))) {
                plugin.pos3.remove(arena);
                plugin.pos3name.remove(arena);
            } else if (p.getUniqueId().equals(plugin.pos4.get(arena))) {
                plugin.pos4.remove(arena);
                plugin.pos4name.remove(arena);
            }

            plugin.harenas.remove(p.getUniqueId());
            plugin.inagame.remove(p.getUniqueId());

            // Here players is the count before the decrement, so the sign shows players - 1. For
            // example, with 3 racers and one quitting, both the map and the sign read 2. If the
            // count was already 0, the sign is clamped to 0 while the map goes to -1.
            int players = plugin.horsearenaholds.get(arena);

            plugin.horsearenaholds.put(arena, players - 1);
            System.out.println("Arena " + arena + " has " + plugin.horsearenaholds.get(arena) + " players left!");
            System.out.println("Players left " + plugin.horsearenaholds.get(arena));
            Location signloc = plugin.signlocation.get(arena);
            Block b = signloc.getBlock();
            if (b.getType().equals(Material.WALL_SIGN)) {
                Sign s = (Sign) b.getState();
                int max = plugin.hmax.get(arena);
                if (players <= 0) {
                    s.setLine(3, plugin.hline3.replace("%current%", String.valueOf(0)).replace("%max%", String.valueOf(max)));
                } else {
                    s.setLine(3, plugin.hline3.replace("%current%", String.valueOf(players - 1)).replace("%max%", String.valueOf(max)));
                }
                s.update();
            }
            // While the game is still starting, everyone left in the arena is told when one
            // player or fewer remain.
            if (plugin.horsearenaholds.get(arena) <= 1 && plugin.starting.get(arena)) {
                for (UUID op : plugin.harenas.keySet()) {
                    Player po = plugin.getServer().getPlayer(op);
                    if (arena.equals(plugin.harenas.get(op))) {
                        plugin.sendHorseConfigMessage(po, "playerleave");
                    }
                }
            }
            // Once nobody is left, both flags are reset, so the arena reads as neither starting
            // nor started.
            if (plugin.horsearenaholds.get(arena) <= 0) {
                plugin.started.put(arena, false);
                plugin.starting.put(arena, false);
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        Location loc = e.getTo();
        if (plugin.harenas.containsKey(p.getUniqueId())) {
            String arena = plugin.harenas.get(p.getUniqueId());

            // Before the race starts, a move is cancelled only when it changes block X or Z.
            // Looking around, jumping and small moves inside the same block are still allowed.
            if (!plugin.started.get(arena)) {
                if (loc.getBlockX() != e.getFrom().getBlockX() || loc.getBlockZ() != e.getFrom().getBlockZ()) {
                    e.setCancelled(true);
                    return;
                }
            }
        }


        if (plugin.harenas.containsKey(p.getUniqueId())) {
            String arena = plugin.harenas.get(p.getUniqueId());

            if (p.getVehicle() instanceof Horse) {
                // The player's current location is used here, not the event's target location.
                loc = p.getLocation();
                // The first test adds to a copy, so the second test checks 2 blocks below the
                // player.
                if (plugin.hwinblock.get(arena).contains(loc.clone().add(0, -1, 0).getBlock().getType().name()) || plugin.hwinblock.get(arena).contains(loc.add(0, -2, 0).getBlock().getType().name())) {
                    // This loops over every online player but acts only on this arena's racers.
                    for (Player op : Bukkit.getOnlinePlayers()) {
                        if (!arena.equals(plugin.harenas.get(op.getUniqueId()))) {
                            continue;
                        }

                        // Each racer's start slot, if they hold one, is freed so the slot maps are
                        // empty for the next race.
                        if (plugin.pos1.get(arena) != null) {
                            if (arena.equals(plugin.harenas.get(op.getUniqueId())) && plugin.pos1.get(arena).equals(op.getUniqueId())) {
                                plugin.pos1.remove(arena);
                                plugin.pos1name.remove(arena);
                            }
                        }
                        if (plugin.pos2.get(arena) != null) {
                            if (plugin.pos2.get(arena).equals(op.getUniqueId())) {
                                plugin.pos2.remove(arena);
                                plugin.pos2name.remove(arena);
                            }
                        }
                        if (plugin.pos3.get(arena) != null) {
                            if (plugin.pos3.get(arena).equals(op.getUniqueId())) {
                                plugin.pos3.remove(arena);
                                plugin.pos3name.remove(arena);
                            }
                        }
                        if (plugin.pos4.get(arena) != null) {
                            if (plugin.pos4.get(arena).equals(op.getUniqueId())) {
                                plugin.pos4.remove(arena);
                                plugin.pos4name.remove(arena);
                            }
                        }
                        // Every horse in the plugin's collection whose owner equals this racer is
                        // removed.
                        for (Horse h : plugin.horse) {
                            if (h.getOwner().equals(op)) {
                                h.remove();
                            }
                        }

                        // The title is sent only when the plugin's message type is "title"; it
                        // names the rider who reached the finish block.
                        if (plugin.type.equalsIgnoreCase("title")) {
                            TitleAPI.sendTitle(op, 1, 60, 1, ChatColor.BLUE + "Winner", ChatColor.DARK_AQUA + p.getName());
                        }

                        // After 100 ticks, which is five seconds at the normal 20 ticks per
                        // second, the racer is sent to the horse lobby and set to creative. The
                        // arena count is then forced to 0 rather than decremented, and started is
                        // set false only if the sign block is still a wall sign.
                        plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                            ArenaManager.teleportToWildLobby(plugin, op, "horse");
                            plugin.harenas.remove(op.getUniqueId());
                            op.setGameMode(GameMode.CREATIVE);
                            plugin.horsearenaholds.put(arena, 0);
                            Location signloc = plugin.signlocation.get(arena);
                            Block b = signloc.getBlock();
                            if (b.getType().equals(Material.WALL_SIGN)) {
                                Sign s = (Sign) b.getState();
                                int max = plugin.hmax.get(arena);
                                s.setLine(3, plugin.hline3.replace("%current%", String.valueOf(0)).replace("%max%", String.valueOf(max)));
                                s.update();
                                plugin.started.put(arena, false);
                            }
                        }, 5 * 20);

                        // Removing the racer right away, before the delayed task runs, makes later
                        // move events fail the harenas check. This keeps the win from firing again
                        // during the five second wait.
                        plugin.harenas.remove(op.getUniqueId());
                        plugin.inagame.remove(op.getUniqueId());
                    }
                    // The win is counted and the reward commands are run once, with the winner's
                    // name.
                    plugin.addWin(p);
                    // Reward commands come from arena.<name>.commandslist in the horse arena
                    // config and are dispatched as the console, with <player> replaced by the
                    // winner's name.
                    List<String> commands = plugin.harena.getStringList("arena." + arena + ".commandslist");
                    for (String command : commands) {
                        plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("<player>", p.getName()));
                    }
                }
            }
        }
    }

    @EventHandler
    public void onHorseDamage(EntityDamageEvent e) {

        // Cancels all damage to horses in the plugin's horse collection and to any player mapped
        // to an arena, so mounts and racers cannot be hurt while registered.
        if (e.getEntity() instanceof Horse) {
            Horse h = (Horse) e.getEntity();
            if (plugin.horse.contains(h)) {
                e.setCancelled(true);
            }
        }
        if (e.getEntity() instanceof Player) {
            Player p = (Player) e.getEntity();
            if (plugin.harenas.containsKey(p.getUniqueId())) {
                e.setCancelled(true);
            }
        }

    }

    @EventHandler
    public void onExit(VehicleExitEvent e) {
        // A rider mapped in harenas cannot dismount unless they have an entry in the end map. In
        // that case setCancelled(false) clears any cancel already set on the event.
        if (e.getVehicle() instanceof Horse) {
            Horse horse = (Horse) e.getVehicle();
            if (horse.getPassenger() instanceof Player) {
                Player p = (Player) horse.getPassenger();
                if (!plugin.end.containsKey(p.getUniqueId())) {
                    if (plugin.harenas.containsKey(p.getUniqueId())) {
                        e.setCancelled(true);
                    }
                } else {
                    e.setCancelled(false);
                }
            }
        }
    }
}
