/*
 * Handles join signs for three game kinds (horse races, pyramid arenas and parkour arenas), told
 * apart by a sign's first line matching a configured prefix. Placing a sign with [parkour],
 * [horse] or [pyramid] on the first line and an arena name on the second checks the arena configs
 * and rewrites the sign into the configured layout. Right-clicking it later reads the arena name
 * back from the colour-stripped second line. Horse joins count players in horsearenaholds and
 * start the shared countdown from two players. Pyramid and parkour joins teleport players who own
 * the arena, or else open a shop whose click charges points or money and records the arena in the
 * player's stats.
 */
package me.neo.Parkour;

import java.util.List;

import me.neo.API.PointsAPI;
import me.neo.Parkour.GUI.GuiItem;
import me.neo.Parkour.user.User;
import me.neo.Parkour.user.UserHandler;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SignManager implements Listener {

	Main plugin;

	SignManager(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Only right-clicks on standing or wall signs are handled. Every check reads the sign itself,
	 * so the game kind, the arena name and the cost on the fourth line all come from what the sign
	 * shows.
	 */
	@EventHandler
	public void onRightClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if (e.getClickedBlock() != null) {
			if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
				if ((e.getClickedBlock().getType().equals(Material.SIGN_POST))
						|| (e.getClickedBlock().getType().equals(Material.WALL_SIGN))) {
					Sign s = (Sign) e.getClickedBlock().getState();
					if (s.getLine(0).equalsIgnoreCase(plugin.hprefix)) {
						if (s.getLine(2).equalsIgnoreCase(plugin.hline2)) {
							if (plugin.harena.getString("arena.Lobby") == null) {
								plugin.sendHorseConfigMessage(p, "nolobby");
								return;
							}
							// Joining stops once the arena is marked started; a missing entry
							// counts as not started.
							if ((plugin.started.get(ChatColor.stripColor(s.getLine(1))) != null)
									&& (plugin.started.get(ChatColor.stripColor(s.getLine(1))))) {
								plugin.sendHorseConfigMessage(p, "started");
								return;
							}
							String arena = ChatColor.stripColor(s.getLine(1));
							// A player already in a race is not counted again.
							if (plugin.harenas.containsKey(p.getUniqueId())) {
								return;
							}
							// The join is counted before the capacity check and taken back when
							// the player is turned away as full.
							if (plugin.horsearenaholds.get(arena) == null) {
								plugin.horsearenaholds.put(arena, 1);
							} else {
								plugin.horsearenaholds.put(arena,
										plugin.horsearenaholds.get(arena) + 1);
							}
							int current = plugin.horsearenaholds.get(arena);
							int max = plugin.harena.getInt("arena." + arena + ".maxplayers") == 0 ? 4
									: plugin.harena.getInt("arena." + arena + ".maxplayers");
							// Players join while current is at most maxplayers (4 when missing or
							// 0, as on the sign); past it they get the full message.
							if (current <= max) {
								// The arena's pos1 to pos4 entries are checked in order, and the
								// first that is null picks the start number passed on. When all
								// four are set, no teleport happens here, but adventure mode is
								// still set.
								if (plugin.pos1.get(arena) == null) {
									ArenaManager.teleportToWildStart(plugin, p, arena, "horse", 1,
											current);
								} else if (plugin.pos2.get(arena) == null) {
									ArenaManager.teleportToWildStart(plugin, p, arena, "horse", 2,
											current);
								} else if (plugin.pos3.get(arena) == null) {
									ArenaManager.teleportToWildStart(plugin, p, arena, "horse", 3,
											current);
								} else if (plugin.pos4.get(arena) == null) {
									ArenaManager.teleportToWildStart(plugin, p, arena, "horse", 4,
											current);
								}
								p.setGameMode(GameMode.ADVENTURE);
								// The countdown starts only from the second player on, and only if
								// the player is now listed in harenas.
								if ((current >= 2) && plugin.harenas.containsKey(p.getUniqueId())) {
									startCountdown(ChatColor.stripColor(s.getLine(1)));
								}
							} else if (current > max) {
								plugin.horsearenaholds.put(arena, current - 1);
								plugin.sendHorseConfigMessage(p, "full");
							}
						}
					} else if (s.getLine(0).equalsIgnoreCase(plugin.pprefix)) {
						// A pyramid arena needs both the lobby and its blocktogive entry before
						// any join or purchase.
						if (plugin.ppArena.getString("arena.Lobby") == null) {
							plugin.sendPyramidConfigMessage(p, "nolobby");
							return;
						}
						if (plugin.ppArena.getString("arena."
								+ ChatColor.stripColor(s.getLine(1)) + ".blocktogive") == null) {
							plugin.sendPyramidConfigMessage(p, "noblockset");
							return;
						}
						if (plugin.ppusecost) {
							// The price is the sign's fourth line with colour codes and dollar
							// signs removed, so a line showing $50 gives 50; anything left that is
							// not a plain integer makes parseInt throw.
							final int price = Integer.parseInt(ChatColor.stripColor(s
									.getLine(3).replace("$", "")));
							// Players who already list the arena in their pparenas stats join at
							// once without paying.
							if (Main.get().getStats().getStringList(
									e.getPlayer().getUniqueId() + ".pparenas") != null) {
								if (Main
										.get()
										.getStats()
										.getStringList(
												e.getPlayer().getUniqueId() + ".pparenas")
										.contains(ChatColor.stripColor(s.getLine(1)))) {
									ArenaManager.teleportToWildStart(Main.get(), p,
											ChatColor.stripColor(s.getLine(1)), "pyramid", 0, 0);
									return;
								}
							}
							int amount;
							// With currencytype points, the points balance is read; any other
							// value reads the economy balance cut to a whole number. A balance of
							// 49.9 therefore counts as 49 against a price of 50.
							if (Main.get().currencytype.equalsIgnoreCase("points")) {
								amount = PointsAPI.getPoints(p);
							} else {
								amount = (int) Main.econ.getBalance(p.getName());
							}
							if (amount < price) {
								Main.get().sendConfigMessage(p, "nopoints", s.getLine(1));
								return;
							}
							// The purchase callback takes the price off the points held at the
							// time of the click.
							User user = UserHandler.getUser(e.getPlayer());
							e.getPlayer().sendMessage(
									Main.get().getColor1() + "Welcome to the" + Main.get().getColor2()
											+ " Pyramid Plunder" + Main.get().getColor1() + " Arena Shop");
							// The click only charges, records the arena under pparenas and saves
							// the stats; it does not teleport. The player joins on a later click
							// of the sign, which then finds the arena owned.
							user.openParkour(new GuiItem(null, null) {

								@Override
								public void onClick(Player p) {
									if (Main.get().currencytype.equalsIgnoreCase("points")) {
										PointsAPI.setPoints(p, PointsAPI.getPoints(p) - price);
									} else {
										Main.econ.withdrawPlayer(p.getName(), price);
									}
									List<String> buy = Main
											.get()
											.getStats()
											.getStringList(
													e.getPlayer().getUniqueId() + ".pparenas");
									buy.add(ChatColor.stripColor(s.getLine(1)));
									Main.get().getStats()
											.set(e.getPlayer().getUniqueId() + ".pparenas", buy);
									Main.get().saveStats();
									Main.get().sendPyramidConfigMessage(p, "purchased", s.getLine(1));
								}
							});
						} else {
							// With cost disabled, the arena is simply added to the player's list
							// once; duplicates are skipped. The player then joins it.
							List<String> arenas = Main.get().getStats()
									.getStringList(e.getPlayer().getUniqueId() + ".pparenas");
							if (!arenas.contains(ChatColor.stripColor(s.getLine(1)))) {
								arenas.add(ChatColor.stripColor(s.getLine(1)));
								Main.get().getStats()
										.set(e.getPlayer().getUniqueId() + ".pparenas", arenas);
								Main.get().saveStats();
							}
							ArenaManager.teleportToWildStart(Main.get(), p,
									ChatColor.stripColor(s.getLine(1)), "pyramid", 0, 0);
						}
					} else if (s.getLine(0).equalsIgnoreCase(Main.get().prefix)) {
						// Parkour signs take the same ownership and purchase path as pyramid ones
						// but always charge the price, with no setting to turn cost off.
						if (s.getLine(2).equalsIgnoreCase(Main.get().line2)) {
							if (plugin.arenas.getString("arena.Lobby") == null) {
								plugin.sendConfigMessage(p, "nolobby");
								return;
							}
							final int price = Integer.parseInt(ChatColor.stripColor(s
									.getLine(3).replace("$", "")));
							if (Main.get().getStats()
									.getStringList(e.getPlayer().getUniqueId() + ".arenas") != null) {
								if (Main
										.get()
										.getStats()
										.getStringList(
												e.getPlayer().getUniqueId() + ".arenas")
										.contains(ChatColor.stripColor(s.getLine(1)))) {
									ArenaManager.teleportToWildStart(Main.get(), p,
											ChatColor.stripColor(s.getLine(1)), "parkour", 0, 0);
									return;
								}
							}
							int amount;
							if (Main.get().currencytype.equalsIgnoreCase("points")) {
								amount = PointsAPI.getPoints(p);
							} else {
								amount = (int) Main.econ.getBalance(p.getName());
							}
							if (amount < price) {
								Main.get().sendConfigMessage(p, "nopoints", s.getLine(1));
								return;
							}
							User user = UserHandler.getUser(e.getPlayer());
							e.getPlayer().sendMessage(
									Main.get().getColor1() + "Welcome to the" + Main.get().getColor2()
											+ " Parkour" + Main.get().getColor1() + " Arena Shop");
							user.openParkour(new GuiItem(null, null) {

								@Override
								public void onClick(Player p) {
									if (Main.get().currencytype.equalsIgnoreCase("points")) {
										PointsAPI.setPoints(p, PointsAPI.getPoints(p) - price);
									} else {
										Main.econ.withdrawPlayer(p.getName(), price);
									}
									// The arena is recorded under .arenas rather than .pparenas,
									// which is the list the ownership check above reads for
									// parkour.
									List<String> buy = Main.get().getStats()
											.getStringList(e.getPlayer().getUniqueId() + ".arenas");
									buy.add(ChatColor.stripColor(s.getLine(1)));
									Main.get().getStats()
											.set(e.getPlayer().getUniqueId() + ".arenas", buy);
									Main.get().saveStats();
									Main.get().sendConfigMessage(p, "purchased", s.getLine(1));
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Runs 10 ticks later, half a second at the normal tick rate. Parkour players get the toggle
	 * and leave items in their configured slots, plus adventure mode. Pyramid players get the same
	 * two items, plus a gold pickaxe in the first free slot when the arena's pptype is break.
	 * hasBlock is set false for break arenas and true otherwise.
	 */
	static void giveItem(final Player p, String arena, final String type) {
		final String a = ChatColor.stripColor(arena);
		Bukkit.getScheduler().runTaskLater(Main.get(), () -> {
			if (type.equalsIgnoreCase("parkour")) {
				ItemStack i = new ItemStack(Material.getMaterial(Main.get().toggleItem));
				ItemMeta m = i.getItemMeta();
				m.setDisplayName(Main.get().togglename);
				i.setItemMeta(m);
				p.getInventory().setItem(Main.get().togglepos, i);
				i = new ItemStack(Material.getMaterial(Main.get().leaveItem));
				m = i.getItemMeta();
				m.setDisplayName(Main.get().leavename);
				i.setItemMeta(m);
				p.getInventory().setItem(Main.get().leavepos, i);
				p.updateInventory();
				p.setGameMode(GameMode.ADVENTURE);
			} else if (type.equalsIgnoreCase("pyramid")) {
				if (Main.get().pptype.get(a).equalsIgnoreCase("break")) {
					itemsetup(p, Main.get().toggleItem, Main.get().togglename, 1, Main.get().togglepos);
					itemsetup(p, Main.get().leaveItem, Main.get().leavename, 1,
							Main.get().leavepos);
					itemsetup(p, "GOLD_PICKAXE", "Gold Pickaxe", 1, null);
					Main.get().hasBlock.put(p.getUniqueId(), false);
				} else {
					itemsetup(p, Main.get().toggleItem, Main.get().togglename, 1, Main.get().togglepos);
					itemsetup(p, Main.get().leaveItem, Main.get().leavename, 1,
							Main.get().leavepos);
					Main.get().hasBlock.put(p.getUniqueId(), true);
				}
			}

		}, 10L);
	}

	
	/**
	 * A null name leaves the item's meta untouched. A null slot adds the item to the first free
	 * space, while a number overwrites that slot.
	 */
	private static void itemsetup(Player p, String material, String name, int amount,
			Integer slot) {
		ItemStack i = new ItemStack(Material.getMaterial(material), amount);
		ItemMeta m = i.getItemMeta();
		if (name != null) {
			m.setDisplayName(name);
			i.setItemMeta(m);
		}
		if (slot == null) {
			p.getInventory().addItem(i);
		} else {
			p.getInventory().setItem(slot, i);
		}
		p.updateInventory();
	}

	/**
	 * Leaves starting true for the arena either way, then calls horseStarting, which ignores the
	 * call while the arena has a countdown in htimer.
	 */
	private void startCountdown(String arena) {
		if (!plugin.starting.get(arena)) {
			plugin.starting.put(arena, true);
		}
		Scoreboardmanager.horseStarting(plugin, arena);
	}

	/**
	 * Only signs whose first line is one of the three tags are touched; a sign is cancelled when
	 * its arena is missing or lacks required settings.
	 */
	@EventHandler
	public void onSignChange(SignChangeEvent e) {
		Player p = e.getPlayer();
		if (e.getLine(0).equalsIgnoreCase("[parkour]")) {
			// Without parkour.setup, any [parkour] sign is refused, whatever its third line.
			if (p.hasPermission("parkour.setup")) {
				if (e.getLine(2).equalsIgnoreCase("join")) {
					e.setLine(0, Main.get().prefix);
					if (Main.get().arenas.get("arena." + e.getLine(1)) == null) {
						Main.get().sendConfigMessage(p, "noexist", e.getLine(1));
						e.setCancelled(true);
						return;
					}
					e.setLine(1, Main.get().line1.replace("%arena%", e.getLine(1)));
					e.setLine(2, Main.get().line2);
					e.setLine(3, Main.get().color2 + "$" + e.getLine(3));
					// The config key is the stripped, rewritten second line, which equals the
					// typed arena name only when line1 adds nothing but colour codes around
					// %arena%. A reward is written only once, from the typed price with $ removed,
					// together with an exp of 15; an existing reward is kept.
					if (Main.get().arenas.getString("arena." + ChatColor.stripColor(e.getLine(1)) + ".reward") == null) {
						Main.get()
								.arenas.set("arena." + ChatColor.stripColor(e.getLine(1)) + ".reward",
										ChatColor.stripColor(e.getLine(3)).replace("$", "")
												.replace("%price%", " "));
						Main.get().arenas.set("arena." + ChatColor.stripColor(e.getLine(1)) + ".exp", 15);
						Main.get().saveArenas();
					}
					Main.get().sendConfigMessage(p, "signcreated", e.getLine(2));
				}
			} else {
				Main.get().sendConfigMessage(p, "noperm");
				e.setCancelled(true);
			}
		} else if (e.getLine(0).equalsIgnoreCase("[horse]")) {
			// Unlike parkour signs, a missing horse.setup permission leaves the sign as typed,
			// with no message.
			if (p.hasPermission("horse.setup")) {
				if (e.getLine(2).equalsIgnoreCase("join")) {
					if (plugin.harena.get("arena." + e.getLine(1)) == null) {
						e.setCancelled(true);
						plugin.sendHorseConfigMessage(p, "noexist", e.getLine(1));
						return;
					}
					e.setLine(0, plugin.hprefix);
					e.setLine(1, plugin.hline1 + e.getLine(1));
					e.setLine(2, plugin.hline2);
					String line1 = ChatColor.stripColor(e.getLine(1));
					// The fourth line starts at 0 players, with the maximum taken from hmax for
					// the arena. The sign's location is saved under Signs and also kept in
					// signlocation, so onSignBreak can unregister it.
					e.setLine(3, plugin.hline3.replace("%current%", String.valueOf(0))
							.replace("%max%", String.valueOf(plugin.hmax.get(line1))));
					plugin.hsign.set("Signs." + ChatColor.stripColor(e.getLine(1)), e.getBlock()
							.getLocation().serialize());
					plugin.savehSign();
					plugin.sendHorseConfigMessage(p, "signcreated", e.getLine(1));
					plugin.signlocation.put(ChatColor.stripColor(e.getLine(1)), e.getBlock()
							.getLocation());
				}
			}
		} else if (e.getLine(0).equalsIgnoreCase("[pyramid]")) {
			if (p.hasPermission("pyramid.setup")) {
				// The blocktogive check runs before the third line is looked at, so any [pyramid]
				// sign for an arena without that entry is cancelled.
				if (plugin.ppArena.getString("arena."
						+ ChatColor.stripColor(e.getLine(1)) + ".blocktogive") == null) {
					e.setCancelled(true);
					plugin.sendPyramidConfigMessage(p, "noblock");
					return;
				}
				if (e.getLine(2).equalsIgnoreCase("join")) {
					if (plugin.ppArena.get("arena." + e.getLine(1)) == null) {
						e.setCancelled(true);
						plugin.sendPyramidConfigMessage(p, "noexist", e.getLine(1));
						return;
					}
					// pptype must hold the arena's game type; it fills %type% on the third line
					// and later decides which items giveItem hands out.
					if (!plugin.pptype.containsKey(ChatColor.stripColor(e.getLine(1)))) {
						plugin.sendPyramidConfigMessage(p, "nocondition");
						e.setCancelled(true);
						return;
					}
					e.setLine(0, plugin.pprefix);
					e.setLine(1, plugin.pline1.replace("%arena%", e.getLine(1)));
					e.setLine(2, plugin.pline2.replace("%type%",
							plugin.pptype.get(ChatColor.stripColor(e.getLine(1)))));
					// The fourth line shows the typed cost only when ppusecost is on, matching the
					// click handler, which parses a price only then.
					if (plugin.ppusecost) {
						e.setLine(3, plugin.pline3.replace("%cost%", "$" + e.getLine(3)));
					} else {
						e.setLine(3, plugin.pline3);
					}
					plugin.sendPyramidConfigMessage(p, "signcreated", e.getLine(1));
				}
			}
		}
	}

	/**
	 * The prefix match here is exact, while clicks compare ignoring case. A player without
	 * horse.setup cannot break a horse sign at all. With it, the sign is dropped from signlocation
	 * and the hsign file only if it was registered, and the break goes ahead either way.
	 */
	@EventHandler
	public void onSignBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		Block b = e.getBlock();
		// Only horse signs are unregistered when broken.
		if (b.getType().equals(Material.WALL_SIGN) || b.getType().equals(Material.SIGN_POST)) {
			Sign s = (Sign) b.getState();
			if (s.getLine(0).equals(plugin.hprefix)) {
				if (p.hasPermission("horse.setup")) {
					String arena = ChatColor.stripColor(s.getLine(1));
					if (plugin.signlocation.get(arena) != null) {
						plugin.signlocation.remove(arena);
						plugin.hsign.set("Signs." + arena, null);
						plugin.savehSign();
						plugin.sendHorseConfigMessage(p, "signremove", s.getLine(1));
					}
				} else {
					plugin.sendHorseConfigMessage(p, "noperm");
					e.setCancelled(true);
				}
			}
		}
	}
}
