/*
 * Watches player movement to run parkour rules for players who have joined an arena, meaning those
 * whose inventory is stored in Main's `invs` map by ArenaManager. On a player's first move in an
 * arena that has no cached data yet, the arena's fail blocks, win block and checkpoint block are
 * read from the arenas config into Main's maps, and no other rule runs on that move. On later
 * moves, the block type at the player's feet is checked in a fixed order: checkpoint, then win,
 * then command position, then fail block or void. All state lives in maps on the Main singleton,
 * which ArenaManager writes too.
 */
package me.neo.Parkour;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class Arena implements Listener {
	
	Main plugin;
	
	public Main getPlugin() {
		return this.plugin;
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		final Player p = e.getPlayer();
		if(Main.get().invs.containsKey(p.getUniqueId()))
		{
			final String arena = Main.get().arena.get(p.getUniqueId());
			// A missing fail-block list marks an arena not yet cached.
			if(Main.get().arenablocks.get(arena) == null)
			{
				final ArrayList<String> blocks = new ArrayList<String>();
				for(final String block: Main.get().arenas.getStringList("arena." + arena + ".blocks")) {
					blocks.add(block);
				}
				Main.get().arenablocks.put(arena, blocks);
				Main.get().winblock.put(arena, Main.get().arenas.getString("arena." + arena + ".winblock"));
				Main.get().checkpointblock.put(arena, Main.get().arenas.getString("arena." + arena + ".checkpointblock"));
			}

			else
			{
				// The checkpoint test runs before the win test, so a block type set as both always
				// counts as a checkpoint.
				if(p.getLocation().getBlock() != null && p.getLocation().getBlock().getType().name().equalsIgnoreCase(Main.get().checkpointblock.get(arena)))
				{
					if(Main.get().checkpoint.containsKey(p.getUniqueId()))
					{
						// Casting to int drops the fraction, so X 3.7 becomes 3. The checkpoint is
						// replaced only when the player moves to another block column, so standing
						// on one plate does not repeat the message on every move.
						final int x = (int) Main.get().checkpoint.get(p.getUniqueId()).getX();
						final int z = (int) Main.get().checkpoint.get(p.getUniqueId()).getZ();
						final int bx = (int) p.getLocation().getX();
						final int bz = (int) p.getLocation().getZ();
						if(x != bx || z != bz) 
						{
							// The counter and message come before the new location is stored.
							Main.get().addCheckpoint(p);
							Main.get().sendConfigMessage(p, "checkpoint");
							Main.get().checkpoint.put(p.getUniqueId(), p.getLocation());
						}
					}
					else
					{
						Main.get().addCheckpoint(p);
						Main.get().sendConfigMessage(p, "checkpoint");
						Main.get().checkpoint.put(p.getUniqueId(), p.getLocation());
					}
				}
				else if(p.getLocation().getBlock() != null && p.getLocation().getBlock().getType().name().equalsIgnoreCase(Main.get().winblock.get(arena)))
				{
					// The reward commands run 10 ticks after the teleport, which is half a second
					// at 20 ticks per second.
					ArenaManager.teleportToWildLobby(Main.get(), p, "parkour");
					Main.get().checkrecord.put(p.getUniqueId(), true);
					Bukkit.getScheduler().runTaskLater(Main.get(), () -> itemGive(p, arena), 10L);
					Main.get().finish(p);
				}
				else
				{
					final int x = (int) p.getLocation().getX();
					final int z = (int) p.getLocation().getZ();
					// The key joins x and z with a comma, so x=1,z=23 gives "1,23" and x=12,z=3
					// gives "12,3", the keys that setcommand writes.
					final String combi = String.valueOf(x) + "," + String.valueOf(z);
					// A position triggers only if both maps agree. The worlds key is the arena
					// name joined directly to the coordinates, so arena "Run" at 4,-2 gives
					// "Run4,-2".
					if(Main.get().commandworlds.get(arena + combi) != null && Main.get().commandlocation.get(arena).contains(combi))
					{
						// The last triggered position is kept per player, so commands run once on
						// arrival and run again only after another command position has been
						// triggered.
						if(!Main.get().commandactivation.containsKey(p.getUniqueId())) {
							commandsystem(p, arena, combi);
							Main.get().commandactivation.put(p.getUniqueId(), combi);
						}
						else
						{
							if(!Main.get().commandactivation.get(p.getUniqueId()).equalsIgnoreCase(combi))
							{
								commandsystem(p, arena, combi);
								Main.get().commandactivation.put(p.getUniqueId(), combi);
							}
						}
					}
					else
					{
						final Location loc = p.getLocation();
						if(loc.getBlock() != null) 
						{
							// The player is sent back to the last checkpoint if one is set,
							// otherwise to the arena start.
							if(Main.get().arenablocks.get(arena).contains(loc.getBlock().getType().name()))
							{
								Main.get().addfail(p);
								if(Main.get().checkpoint.containsKey(p.getUniqueId()))
								{
									Main.get().sendConfigMessage(p, "checkpointrespawn");
									p.teleport(Main.get().checkpoint.get(p.getUniqueId()));
								}
								else
								{
									Main.get().sendConfigMessage(p, "respawnstart");
									p.teleport(Main.get().tpLocation.get(arena));
								}
							}
							else if(loc.getY() <= 0)
							{
								// Falling to Y 0 or below counts as a fail only when "VOID" is
								// listed among the arena's fail blocks.
								if(Main.get().arenablocks.get(arena).contains("VOID"))
								{
									Main.get().addfail(p);
									if(Main.get().checkpoint.containsKey(p.getUniqueId()))
									{
										Main.get().sendConfigMessage(p, "checkpointrespawn");
										p.teleport(Main.get().checkpoint.get(p.getUniqueId()));
									}
									else
									{
										Main.get().sendConfigMessage(p, "respawnstart");
										p.teleport(Main.get().tpLocation.get(arena));
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void commandsystem(Player p, String arena, String combi) {
		// Commands run from the console in list order, with each "@p" replaced by the player's
		// name.
		for(final String c: Main.get().commandslist.get(arena + combi)) {
			final String co = c.replaceAll("@p", p.getName());
			Main.get().getServer().dispatchCommand(Main.get().getServer().getConsoleSender(), co);
		}
	}
	
	private void itemGive(Player p, String arena) {
		// Commands come from the arena's "commands" list, with "%player%" replaced by the player's
		// name.
		if(Main.get().arenas.getStringList("arena." + Main.get().arena.get(p.getUniqueId()) + ".commands") == null) return;
			final List<String> commands = Main.get().arenas.getStringList("arena." + arena + ".commands");
			for(final String c: commands) {
				final String co = c.replaceAll("%player%", p.getName());
				Main.get().getServer().dispatchCommand(Main.get().getServer().getConsoleSender(), co);
			}
	}
}
