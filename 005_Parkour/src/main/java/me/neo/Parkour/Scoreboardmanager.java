/*
 * Drives a per-player sidebar scoreboard and run timer for parkour, records best times on leader
 * signs, and runs the start countdown for horse races. Scoreboard schedules a once-a-second task
 * that redraws the sidebar and counts seconds in the shared timer map while the player is listed
 * in arena. Once they are not, the same task hands the elapsed seconds to leaderboard, clears the
 * timer and cancels itself using the id kept in countdown. secToMin formats those seconds for both
 * the sidebar and the sign. horseStarting keeps at most one countdown per arena in htimer and
 * mounts each racer on a horse when it ends.
 */
package me.neo.Parkour;

import com.connorlinfoot.titleapi.TitleAPI;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class Scoreboardmanager implements Listener {

	Main plugin;

	public Scoreboardmanager(Main plugin) {
		this.plugin = plugin;
	}

	public static void Scoreboard(final Main plugin, final Player p, final String name,
			final String prefix) {
		Main.get().timer.putIfAbsent(p.getUniqueId(), 0);
		// A refresh task still running for the player is cancelled, so only the new one counts.
		if (Main.get().countdown.containsKey(p.getUniqueId())) {
			Main.get().getServer().getScheduler().cancelTask(Main.get().countdown.get(p.getUniqueId()));
		}
		// The timer is seeded only when absent, so a repeat call for a player keeps their elapsed
		// count. The task runs at once and then every 20 ticks, so each timer step is one second
		// at the normal tick rate.
		final int taskID = Main.get().getServer().getScheduler()
				.scheduleSyncRepeatingTask(Main.get(), () -> {
					
					ScoreboardManager manager = Bukkit.getScoreboardManager();
					Scoreboard scoreboard = manager.getNewScoreboard();
					Objective obj = scoreboard.registerNewObjective("test", "dummy");
					obj.setDisplayName(Main.get().sbTitle);
					obj.setDisplaySlot(DisplaySlot.SIDEBAR);
					// Scores count down from the line count, capped at 15, so the first line of
					// sblist gets the highest score and shows at the top; three lines get 3, 2 and
					// 1.
					int i = Main.get().sblist.size();
					if(i>15){
						i = 15;
					}
					if (Main.get().arena.containsKey(p.getUniqueId())) {
						for (String s : Main.get().sblist) {
							String n = s.replaceAll("%player%", p.getName());
							n = n.replaceAll("%arena%", Main.get().arena.get(p.getUniqueId()));
							n = n.replaceAll(
									"%time%",
									String.valueOf(secToMin(Main.get().timer.get(p.getUniqueId()))));
							Score score = obj.getScore(n);
							score.setScore(i);
							i--;
						}
						// The timer is advanced after the lines are drawn, so the first redraw
						// shows 00:00:00.
						Main.get().timer.put(p.getUniqueId(), Main.get().timer.get(p.getUniqueId()) + 1);
						p.setScoreboard(scoreboard);
					} else {
						// The run counts as over once the player has left the arena map: the
						// elapsed seconds are checked for a record before the timer entry is
						// dropped, and the sidebar is swapped for an empty board.
						leaderboard(plugin, p, name, Main.get().timer.get(p.getUniqueId()));
						Main.get().timer.remove(p.getUniqueId());
						p.setScoreboard(manager.getNewScoreboard());
						// This stops this very task through the id stored in countdown right after
						// scheduling.
						Main.get().getServer().getScheduler()
								.cancelTask(Main.get().countdown.get(p.getUniqueId()));
					}

				}, 0L, 20L);
		Main.get().countdown.put(p.getUniqueId(), taskID);
	}

	/**
	 * A record is written only when the arena has a leader sign and the player's checkrecord flag
	 * is set; the flag is taken off here, so a finish is checked once. A stored best of 0 is
	 * treated as no record yet.
	 */
	private static void leaderboard(Main plugin, Player p, String s, Integer time) {
		int besttime = plugin.time.get(s);
		p.sendMessage("Best Time " + besttime);
		p.sendMessage("Time is " + time);
		if (plugin.checkrecord.remove(p.getUniqueId()) == null || plugin.leadersign.get(s) == null) {
			return;
		}
		if ((besttime == 0) || ((time < besttime))) {
			plugin.arenas.set("arena." + s + ".time", time);
			plugin.arenas.set("arena." + s + ".user", p.getName());
			plugin.saveArenas();
			plugin.time.put(s, time);
			plugin.usertime.put(s, p.getName());
			Location loc = plugin.leadersign.get(s);
			p.sendMessage("loc " + loc);
			Block b = loc.getBlock();
			String rtime = ChatColor.stripColor(plugin.lead3.replace("%time%",
					String.valueOf(time)));
			// lead3, with %time% filled in and colours stripped, must reduce to a plain number, or
			// parseInt throws. With a lead3 of just a coloured %time% and a time of 125, r is 125
			// and the sign shows 00:02:05.
			int r = Integer.parseInt(rtime);
			if (b.getType().equals(Material.WALL_SIGN)) {
				Sign sign = (Sign) b.getState();
				sign.setLine(0, plugin.prefix);
				sign.setLine(1, plugin.lead1.replace("%arena%", s).replace("%player%", p.getName()));
				sign.setLine(2, plugin.lead2);
				sign.setLine(3, plugin.getColor2() + secToMin(r));
				sign.update();
			} else {
				System.out.println("[LeaderBoard] Error placing parkour time at location " + loc);
			}
			for (Player op : Bukkit.getOnlinePlayers()) {
				plugin.sendConfigMessage(op, "recordbroken", p.getName(), s, secToMin(r));
			}
		}
	}
	
	/**
	 * Splits a count of seconds into hours, minutes and seconds, each padded to at least two
	 * digits; 3725 gives 1, 2 and 5, returned as 01:02:05.
	 */
	public static String secToMin(int i){
		int hs = i/3600;
		int ms = (i%3600)/60;
		int ss = i%60;
		String h = ((hs<10)?"0":"")+hs;
		String m = ((ms<10)?"0":"")+ms;
		String s = ((ss<10)?"0":"")+ss;
		
		return h+":"+m+":"+s;
	}

	/**
	 * A call while the arena already has an entry in htimer does nothing. The timer is stored in
	 * htimer before start, since onRun reads its time left from there.
	 */
	public static void horseStarting(final Main plugin, final String arena) {
		if (!plugin.htimer.containsKey(arena)) {
			Timer timer = new Timer(30, plugin) {

				@Override
				void onRun() {
					// Fewer than two players holding places in the arena aborts the countdown and
					// clears starting, so a later join can begin a new one.
					if (plugin.horsearenaholds.get(arena) < 2) {
						System.out.println("Cancelled timer for arena " + arena);
						cancel();
						plugin.htimer.remove(arena);
						plugin.starting.put(arena, false);
						return;
					}
					for (UUID op : plugin.harenas.keySet()) {
						Player po = plugin.getServer().getPlayer(op);
						if (po != null) {
							if (plugin.harenas.get(po.getUniqueId()).equals(arena)) {
								// With type title, each racer gets a title showing the arena and
								// the time left; any other type shows the time left as the
								// experience level.
								if (plugin.type.equalsIgnoreCase("title")) {
									TitleAPI.sendTitle(
											po,
											0,
											25,
											0,
											ChatColor.translateAlternateColorCodes('&', plugin.title)
													.replace("%arena%", arena),
											plugin.counter + String.valueOf(plugin.htimer.get(arena)
													.getTimeLeft()));
								} else {
									po.setLevel(plugin.htimer.get(arena).getTimeLeft());
								}
							}
						}
					}
				}

				@Override
				void onEnd() {
					// Marks the arena started, which makes its join signs turn players away. It
					// then spawns a tamed, adult, saddled horse at each racer in this arena, seats
					// the racer on it and keeps it in plugin.horse.
					plugin.started.put(arena, true);
					plugin.starting.put(arena, false);
					plugin.htimer.remove(arena);
					for (UUID op : plugin.harenas.keySet()) {
						Player po = plugin.getServer().getPlayer(op);
						if (po != null) {
							if (plugin.harenas.get(po.getUniqueId()).equals(arena)) {
								Horse h = (Horse) po.getWorld().spawnEntity(po.getLocation(),
										EntityType.HORSE);
								h.setTamed(true);
								h.setAdult();
								h.setOwner(po);
								h.getInventory().addItem(new ItemStack(Material.SADDLE));
								h.setPassenger(po);
								plugin.horse.add(h);
							}
						}
					}
				}
			};
			plugin.htimer.put(arena, timer);
			timer.start();
		}
	}
}
