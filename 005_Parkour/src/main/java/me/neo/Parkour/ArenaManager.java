/*
 * Provides static helpers that create lobbies and arenas, send players to an arena start or lobby,
 * and delete arenas for three game types: horse, pyramid and parkour. Each type has its own config
 * (`harena`, `ppArena`, `arenas`), with a section `arena.<name>`, an `arenaList` of names and a
 * lobby at `arena.Lobby`. The type string picks the branch. Creators write the config, save it,
 * and mirror values into Main's in-memory maps so that listeners such as Arena can read them
 * without loading the config.
 */
package me.neo.Parkour;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class ArenaManager implements Listener {
	
	Main plugin;
	
	/**
	 * The static methods take Main as a parameter rather than using this field.
	 */
	public ArenaManager(Main plugin) {
		this.plugin = plugin;
	}
	
	
	/**
	 * The horse and pyramid types must match in exact case, while parkour matches in any case. The
	 * location is both serialized into the config and cached under the lowercase type name.
	 */
	public static void createWildLobby(Main plugin, Location loc, String type) {
		
		if(type.equals("horse"))
		{
			plugin.harena.set("arena.Lobby", loc.serialize());
			plugin.lobbyloadup.put("horse", loc);
			plugin.savehArena();
		}
		
		if(type.equals("pyramid"))
		{
			plugin.ppArena.set("arena.Lobby", loc.serialize());
			plugin.lobbyloadup.put("pyramid", loc);
			plugin.savePPArena();
		}
		
		if(type.equalsIgnoreCase("parkour"))
		{
			plugin.arenas.set("arena.Lobby", loc.serialize());
			plugin.lobbyloadup.put("parkour", loc);
			plugin.saveArenas();
		}
	}
	
	/**
	 * `position` is used only by horse, which stores each start under `pos.<position>`. Calling it
	 * again with `register` false adds another start without touching the arena list, win block or
	 * player limit.
	 */
	public static void createWildArena(Main plugin, String name, Location loc, String type, int position, boolean register) {
		
		final ArrayList<String> commands = new ArrayList<String>();
		commands.add("give <player> diamond 1");
		commands.add("crate key <player> horse 1");
		
		final ArrayList<String> arenalist = new ArrayList<String>();
		
		if(type.equalsIgnoreCase("horse")) {
			plugin.harena.set("arena."+ name + ".pos." + position, loc.serialize());
			plugin.harena.set("arena." + name + ".commandslist", commands);
			if(register) {
				plugin.harena.set("arena." + name + ".winblock", "CONCRETE");
				plugin.harena.set("arena." + name + ".maxplayers", 4);
				plugin.hmax.put(name, 4);
				plugin.hwinblock.put(name, "CONCRETE");
				// The name is appended without a duplicate check, so registering a name twice
				// lists it twice.
				for(final String l: plugin.harena.getStringList("arenaList"))
				{
					arenalist.add(l);
				}
				arenalist.add(name);
				plugin.harena.set("arenaList", arenalist);
			}
			
			plugin.savehArena();
			// A new horse arena begins neither starting nor started.
			plugin.starting.put(name, false);
			plugin.started.put(name, false);
		}
		if(type.equalsIgnoreCase("pyramid")) {
			
			// The pyramid type defaults to the same fail blocks as parkour, with pressure plates
			// as the win and checkpoint blocks.
			final ArrayList<String> blocks = new ArrayList<String>();
			blocks.add("STATIONARY_LAVA");
			blocks.add("STATIONARY_WATER");
			
			plugin.ppArena.set("arena." + name + ".loc", loc.serialize());
			plugin.ppArena.set("arena." + name + ".commandslist", commands);
			plugin.ppArena.set("arena." + name + ".winblock", "GOLD_PLATE");
			plugin.ppArena.set("arena." + name + ".checkpointblock", "IRON_PLATE");
			plugin.ppArena.set("arena." + name + ".blocks", blocks);
			
			for(final String l: plugin.ppArena.getStringList("arenaList"))
			{
				arenalist.add(l);
			}
			arenalist.add(name);
			plugin.ppArena.set("arenaList", arenalist);
			plugin.savePPArena();
			plugin.ppLocation.put(name, loc);
			plugin.pwinblock.put(name, "GOLD_PLATE");
			plugin.pcheckpointblock.put(name, "IRON_PLATE");
		}
		if(type.equalsIgnoreCase("parkour")) {
			
			final ArrayList<String> blocks = new ArrayList<String>();
			blocks.add("STATIONARY_LAVA");
			blocks.add("STATIONARY_WATER");
			
			plugin.arenas.set("arena." + name + ".loc", loc.serialize());
			plugin.arenas.set("arena." + name + ".broadcast", "false");
			plugin.arenas.set("arena." + name + ".blocks", blocks);
			plugin.arenas.set("arena." + name + ".winblock", "GOLD_PLATE");
			plugin.arenas.set("arena." + name + ".checkpointblock", "IRON_PLATE");
			// A time of 0 and the user "Unknown" are the initial record values, mirrored into
			// `time` and `usertime` below.
			plugin.arenas.set("arena." + name + ".time", 0);
			plugin.arenas.set("arena." + name + ".user", "Unknown");
			plugin.arenas.set("arena." + name + ".icon", "sign");
			plugin.arenas.set("arena." + name + ".name", "&3" + name);
			
			// Filling these caches here means Arena skips its config-loading step on the first
			// move in a new arena.
			plugin.arenablocks.put(name, blocks);

			plugin.tpLocation.put(name, loc);
			
			for(final String l: plugin.arenas.getStringList("arenaList"))
			{
				arenalist.add(l);
				System.out.println("Arena " + l);
			}
			arenalist.add(name);
			System.out.println("List " + arenalist);
			plugin.arenas.set("arenaList", arenalist);
			
			plugin.saveArenas();
			plugin.winblock.put(name, "GOLD_PLATE");
			plugin.checkpointblock.put(name, "IRON_PLATE");
			
			plugin.time.put(name, 0);
			plugin.usertime.put(name, "Unknown");
		}
	}
	
	/**
	 * `current` is the player count given by the caller. It is stored in `horsearenaholds` and
	 * written to sign line index 3, the fourth line. With a template of "%current%/%max%", current
	 * 2 and a maximum of 4, the line reads "2/4".
	 */
	public static void teleportToWildStart(Main plugin, Player p, String arena, String type, int position, int current) {
		
		if(type.equals("horse") && plugin.harena.get("arena." + arena) != null) {
			
			//update current player count
			plugin.horsearenaholds.put(arena, current);
			
			//remember the player's arena
			plugin.harenas.put(p.getUniqueId(), arena);
			
			//update sign for statistics
			final Location signloc = plugin.signlocation.get(arena);
			final Block block = signloc.getBlock();
			// The sign is updated only if the block at the stored location is still a wall sign.
			if(block.getType().equals(Material.WALL_SIGN)) {
			final Sign sign = (Sign) block.getState();
			sign.setLine(3, plugin.hline3.replace("%current%", String.valueOf(current)).replace("%max%", String.valueOf(plugin.hmax.get(arena))));
			sign.update();
			}

			
			//assign player to the first free position
			try {
				// The player takes the first free slot of four. A fifth player gets no slot but is
				// still teleported.
				if(plugin.pos1.get(arena) == null)
				{
					plugin.pos1.put(arena, p.getUniqueId());
					plugin.pos1name.put(arena, p.getName());
				}
				else if(plugin.pos2.get(arena) == null)
				{
					plugin.pos2.put(arena, p.getUniqueId());
					plugin.pos2name.put(arena, p.getName());
				}
				else if(plugin.pos3.get(arena) == null)
				{
					plugin.pos3.put(arena, p.getUniqueId());
					plugin.pos3name.put(arena, p.getName());
				}
				else if(plugin.pos4.get(arena) == null)
				{
					plugin.pos4.put(arena, p.getUniqueId());
					plugin.pos4name.put(arena, p.getName());
				}
			
			//teleport players to start
			final Location loc = Location.deserialize(plugin.harena.getConfigurationSection("arena." + arena + ".pos." + position).getValues(false));
			p.teleport(loc);
			plugin.sendHorseConfigMessage(p, "joined", arena);
			plugin.inagame.put(p.getUniqueId(), true);
			} catch(NullPointerException e) {p.sendMessage("Reboot server to load up settings for this arena.");}
			}
		// Joining a parkour arena requires its config section to exist.
		if(type.equalsIgnoreCase("parkour") && plugin.arenas.get("arena." + arena) != null) {	
			
			Location loc;
			try {
				loc = plugin.tpLocation.get(arena);
			} catch(final NullPointerException e) {
				loc = Location.deserialize(plugin.arenas.getConfigurationSection("arena." + arena + ".loc").getValues(false));
			}
			// Contents, arena and game mode are stored before the inventory is cleared, and kept from
			// the first join when a player joins again; the stored inventory is what Arena uses to
			// detect an in-game player.
			Main.get().invs.putIfAbsent(p.getUniqueId(), p.getInventory().getContents());
			// The current arena is overwritten on every join, while stored contents and game mode
			// keep their first values.
			Main.get().arena.put(p.getUniqueId(), arena);
			Main.get().gm.putIfAbsent(p.getUniqueId(), p.getGameMode());
			p.getInventory().clear();
			p.teleport(loc);
			Main.get().sendConfigMessage(p, "joined", arena);
			Scoreboardmanager.Scoreboard(Main.get(), p, arena, Main.get().prefix);
			SignManager.giveItem(p, arena, "parkour");
			plugin.inagame.put(p.getUniqueId(), true);
		}

		
		if(type.equalsIgnoreCase("pyramid")) {

			Location loc;
			try {
				loc = plugin.ppLocation.get(arena);
			} catch(NullPointerException e) {
				loc = Location.deserialize(plugin.ppArena.getConfigurationSection("arena." + arena + ".loc").getValues(false));
			}
			// The pyramid join does not check that the arena exists, and it stores the name
			// without colour codes.
			Main.get().pparena.put(p.getUniqueId(), ChatColor.stripColor(arena));
			Main.get().ppinvs.putIfAbsent(p.getUniqueId(), p.getInventory().getContents());
			p.getInventory().clear();
			p.teleport(loc);
			Main.get().sendPyramidConfigMessage(p, "joined", arena);
			SignManager.giveItem(p, arena, "pyramid");
			plugin.inagame.put(p.getUniqueId(), true);

		}
	}
	
	public static void teleportToWildLobby(Main plugin, Player p, String type) {
		
		if(type.equals("horse")) {
			Location loc;
			try {
				loc = plugin.lobbyloadup.get("horse");
			} catch(NullPointerException e) {
				loc = Location.deserialize(plugin.harena.getConfigurationSection("arena.Lobby").getValues(false));
			}
			p.teleport(loc);	
		}
		// Parkour sends the player to the lobby only if `arena.Lobby` is set, so without a lobby
		// the player stays in place.
		if(type.equalsIgnoreCase("parkour") && plugin.arenas.get("arena.Lobby") != null) {
			Location loc;
			try {
				loc = plugin.lobbyloadup.get("parkour");
			} catch(NullPointerException e) {
				loc = Location.deserialize(plugin.arenas.getConfigurationSection("arena.Lobby").getValues(false));
			}
			p.teleport(loc);	
		}
		if(type.equalsIgnoreCase("pyramid")) {
			Location loc;
			try {
				loc = plugin.lobbyloadup.get("pyramid");
			} catch(NullPointerException e) {
				loc = Location.deserialize(plugin.ppArena.getConfigurationSection("arena.Lobby").getValues(false));
			}
			p.teleport(loc);	
		}
	}
	
	/**
	 * Removal deletes both the arena's section and its `arenaList` entry, then saves. The
	 * in-memory maps filled by `createWildArena` are left unchanged.
	 */
	public static void removeWildArena(Main plugin, String arena, String type) {
		
		if(type.equalsIgnoreCase("horse")) {
			plugin.harena.set("arena." + arena, null);
			
			final ArrayList<String> arenalist = new ArrayList<String>();
			for(final String l: plugin.harena.getStringList("arenaList"))
			{
				arenalist.add(l);
			}
			// `remove` takes out only the first matching entry, so a name listed twice stays
			// listed once.
			arenalist.remove(arena);
			plugin.harena.set("arenaList", arenalist);
			plugin.savehArena();		
		}
		
		if(type.equalsIgnoreCase("pyramid")) {
			final List<String> arenalist = plugin.ppArena.getStringList("arenaList");
			arenalist.remove(arena);
			plugin.ppArena.set("arena." + arena, null);
			plugin.ppArena.set("arenaList", arenalist);
			plugin.savePPArena();
		}
		
		// Parkour removal does nothing if the arena's section is absent.
		if(type.equalsIgnoreCase("parkour") && plugin.arenas.get("arena." + arena) != null) {
			
			final List<String> list = new ArrayList<String>();
			for(final String l: plugin.arenas.getStringList("arenaList"))
			{
				list.add(l);
			}
			
			list.remove(arena);
			
			plugin.arenas.set("arena." + arena, null);
			plugin.arenas.set("arenaList", list);
			
			plugin.saveArenas();
		}
	}
}
