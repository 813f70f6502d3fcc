/*
 * Runs a Bukkit plugin with parkour, horse race and pyramid game modes, and holds the state those
 * modes share. On enable it requires a Vault economy, then loads or creates ten YAML files and
 * reads display settings from them. It then registers its listeners and command executors, passing
 * this instance to most of them, and schedules four delayed loaders that fill the per-arena maps.
 * Most maps are package-visible and keyed by player UUID or arena name, so other classes read and
 * write them directly. finish() undoes what joining a game stored, and the stat methods write
 * stats.yml on every change.
 */
package me.neo.Parkour;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.neo.Parkour.GUI.GuiListener;
import me.neo.Parkour.user.UserHandler;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.help.HelpMap;
import org.bukkit.help.HelpTopic;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class also listens to its own events, registered first in onEnable, so onCommand can block
 * commands during games.
 */
@SuppressWarnings("deprecation")
public class Main extends JavaPlugin implements Listener {

	/**
	 * A player's inventory saved on entering a parkour game; having a key here marks the player as
	 * in a game for onCommand and finish.
	 */
	HashMap<UUID, ItemStack[]> invs = new HashMap<>();
	/**
	 * Pyramid inventories, put back and removed by finish when the player is in pparena.
	 */
	HashMap<UUID, ItemStack[]> ppinvs = new HashMap<>();
	HashMap<UUID, Location> checkpoint = new HashMap<>();
	HashMap<UUID, String> arena = new HashMap<>();
	HashMap<UUID, String> pparena = new HashMap<>();
	HashMap<String, List<String>> arenablocks = new HashMap<>();
	/**
	 * Game mode to restore in finish; the entry is removed once it is restored.
	 */
	HashMap<UUID, GameMode> gm = new HashMap<>();
	HashMap<UUID, Integer> timer = new HashMap<>();
	HashMap<UUID, Integer> countdown = new HashMap<>();
	/**
	 * Having a key here also makes onCommand filter the player's commands.
	 */
	HashMap<UUID, String> harenas = new HashMap<>();
	HashMap<String, Timer> htimer = new HashMap<>();
	HashMap<String, Integer> horsearenaholds = new HashMap<>();
	/**
	 * starting and started are set to false for each horse arena that loadupSettings does not
	 * skip.
	 */
	HashMap<String, Boolean> starting = new HashMap<>();
	HashMap<String, Boolean> started = new HashMap<>();
	/**
	 * Max players per horse arena, 4 when the config holds 0 or nothing.
	 */
	HashMap<String, Integer> hmax = new HashMap<>();
	HashMap<UUID, String> end = new HashMap<>();
	HashMap<String, Location> signlocation = new HashMap<>();
	HashMap<String, UUID> pos1 = new HashMap<>();
	HashMap<String, String> pos1name = new HashMap<>();
	HashMap<String, UUID> pos2 = new HashMap<>();
	HashMap<String, String> pos2name = new HashMap<>();
	HashMap<String, UUID> pos3 = new HashMap<>();
	HashMap<String, String> pos3name = new HashMap<>();
	HashMap<String, UUID> pos4 = new HashMap<>();
	HashMap<String, String> pos4name = new HashMap<>();
	HashMap<String, String> winblock = new HashMap<>();
	HashMap<String, String> checkpointblock = new HashMap<>();
	HashMap<String, String> hwinblock = new HashMap<>();
	HashMap<String, String> pwinblock = new HashMap<>();
	HashMap<String, String> pcheckpointblock = new HashMap<>();
	HashMap<String, List<String>> commandslist = new HashMap<>();
	HashMap<String, String> commandlocation = new HashMap<>();
	HashMap<String, String> commandworlds = new HashMap<>();
	HashMap<UUID, String> commandactivation = new HashMap<>();
	/**
	 * Arena teleport points read from "arena.<name>.loc" in arenas.yml.
	 */
	HashMap<String, Location> tpLocation = new HashMap<>();
	HashMap<String, Location> ppLocation = new HashMap<>();
	/**
	 * Lobby points under the keys "parkour", "pyramid" and "horse"; a key is absent when that
	 * lobby section is missing.
	 */
	HashMap<String, Location> lobbyloadup = new HashMap<>();
	HashMap<UUID, Boolean> hasBlock = new HashMap<>();
	HashMap<String, Location> blocklocation = new HashMap<>();
	HashMap<String, String> blocktype = new HashMap<>();
	/**
	 * Player names, not UUIDs; finish shows every other online player again to a listed player and
	 * removes the name.
	 */
	ArrayList<String> hide = new ArrayList<>();
	ArrayList<Horse> horse = new ArrayList<>();
	ArrayList<Entity> ppentity = new ArrayList<>();
	/**
	 * Exact first tokens of allowed commands, compared with the slash included, for example
	 * "/spawn".
	 */
	ArrayList<String> commandwhitelist = new ArrayList<>();
	HashMap<String, String> pptype = new HashMap<>();
	ArrayList<String> sblist = new ArrayList<>();
	/**
	 * Best time and holder name per parkour arena, seeded from arenas.yml with 0 and "Unknown"
	 * when absent.
	 */
	HashMap<String, Integer> time = new HashMap<>();
	HashMap<String, String> usertime = new HashMap<>();
	HashMap<UUID, String> guititle = new HashMap<>();
	HashMap<UUID, Boolean> inagame = new HashMap<>();
	HashMap<String, Location> leadersign = new HashMap<>();
	HashMap<UUID, Boolean> checkrecord = new HashMap<>();
	private File ppFile;
	FileConfiguration pp;
	private File arenaFile;
	FileConfiguration arenas;
	private File statsFile;
	FileConfiguration stats;
	private File horseFile;
	FileConfiguration hsf;
	private File harenaFile;
	FileConfiguration harena;
	private File hsignFile;
	FileConfiguration hsign;
	private File commandsFile;
	FileConfiguration commands;
	private File pparenaFile;
	FileConfiguration ppArena;
	private File uniFile;
	FileConfiguration uni;
	private File leadFile;
	FileConfiguration leaderboard;
	String prefix;
	String hprefix;
	String pprefix;
	String color1;
	String color2;
	String line1;
	String line2;
	String hline1;
	String hline2;
	String hline3;
	String pline1;
	String pline2;
	String pline3;
	String lead1;
	String lead2;
	String lead3;
	String type;
	String title;
	String counter;
	String toggleItem;
	int togglepos;
	String togglename;
	String leaveItem;
	int leavepos;
	String leavename;
	String currencytype;
	boolean ppusecost;
	String uniprefix;
	String guiTitle;
	String guiAccept;
	boolean pptitle;
	String ppfinish;
	String sub;
	String guiCancel;
	String sbTitle;
	/**
	 * Set in onEnable only after load() and the file loads, so get() returns null before then.
	 */
	private static Main me;
	/**
	 * Set by setupEconomy; onEnable stops before loading anything if it stays null.
	 */
	public static Economy econ = null;

	public void onEnable() {
		if (!setupEconomy()) {
			getLogger().severe(String.format("[%s] - Disabled due to no Vault/Economy dependency found!", getDescription().getName()));
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		getConfig().options().copyDefaults();
		saveDefaultConfig();
		// Each file is loaded and then saved straight away, so it is created when absent; the
		// horse, pyramid and universal saves also write their bundled defaults when "Settings" is
		// missing.
		statsFile = new File(getDataFolder(), "stats.yml");
		stats = YamlConfiguration.loadConfiguration(statsFile);
		saveStats();
		arenaFile = new File(getDataFolder(), "arenas.yml");
		arenas = YamlConfiguration.loadConfiguration(arenaFile);
		saveArenas();
		ppFile = new File(getDataFolder(), "pyramidconfig.yml");
		pp = YamlConfiguration.loadConfiguration(ppFile);
		savePP();
		horseFile = new File(getDataFolder(), "horseconfig.yml");
		hsf = YamlConfiguration.loadConfiguration(horseFile);
		saveHorse();
		harenaFile = new File(getDataFolder(), "horsearenas.yml");
		harena = YamlConfiguration.loadConfiguration(harenaFile);
		savehArena();
		hsignFile = new File(getDataFolder(), "horsesigns.yml");
		hsign = YamlConfiguration.loadConfiguration(hsignFile);
		savehSign();
		commandsFile = new File(getDataFolder(), "arenacommands.yml");
		commands = YamlConfiguration.loadConfiguration(commandsFile);
		saveCommands();
		pparenaFile = new File(getDataFolder(), "pparenas.yml");
		ppArena = YamlConfiguration.loadConfiguration(pparenaFile);
		savePPArena();
		uniFile = new File(getDataFolder(), "universalconfig.yml");
		uni = YamlConfiguration.loadConfiguration(uniFile);
		saveUni();
		leadFile = new File(getDataFolder(), "leaderboard.yml");
		leaderboard = YamlConfiguration.loadConfiguration(leadFile);
		saveLeaderBoard();
		// load() must come after the pp, hsf and uni loads, because it reads prefixes and sign
		// lines from them.
		load();
		me = this;
		// Players already online, for example after a reload, go through handleJoin, since no join
		// event will fire for them.
		UserHandler handler = new UserHandler();
		for (Player p : getServer().getOnlinePlayers()) {
			handler.handleJoin(p);
		}
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(this, this);
		pm.registerEvents(handler, this);
		pm.registerEvents(new SignManager(this), this);
		pm.registerEvents(new GuiListener(), this);
		pm.registerEvents(new Lobby(this), this);
		pm.registerEvents(new Arena(), this);
		pm.registerEvents(new Scoreboardmanager(this), this);
		pm.registerEvents(new PlayerHider(this), this);
		pm.registerEvents(new HorseArena(this), this);
		pm.registerEvents(new PyramidArena(this), this);
		pm.registerEvents(new ArenaManager(this), this);
		getCommand("parkour").setExecutor(new ParkourCommand(this));
		getCommand("horserace").setExecutor(new HorseRaceCommand(this));
		getCommand("universal").setExecutor(new UniCommand(this));
		getCommand("pyramidplunder").setExecutor(new PyramidCommand(this));
		// Delays are in ticks at 20 per second, so the loaders run in a fixed order: lobbies at 1
		// s, horse signs at 3 s, pyramid arenas at 6 s, parkour arenas at 10 s.
		getServer().getScheduler().scheduleSyncDelayedTask(this, this::lobbyLoadup, 1 * 20L);
		getServer().getScheduler().scheduleSyncDelayedTask(this, this::loadupSettings, 3 * 20L);
		getServer().getScheduler().scheduleSyncDelayedTask(this, this::ppArenaSettings, 6 * 20L);
		getServer().getScheduler().scheduleSyncDelayedTask(this, this::loadupParkourArenas, 10 * 20L);
	}

	void saveLeaderBoard() {
		try {
			leaderboard.save(leadFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void savePPArena() {
		try {
			ppArena.save(pparenaFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each name in arenaList, fills time, usertime, tpLocation, the command maps and
	 * leadersign. An arena without a "loc" section makes getConfigurationSection return null, and
	 * the NullPointerException ends the loop for the arenas after it.
	 */
	private void loadupParkourArenas() {
		List<String> l = arenas.getStringList("arenaList");
		for (String arena : l) {
			// A missing time entry is written as 0 with user "Unknown" and saved at once, so later
			// startups take the else branch.
			if (arenas.getString("arena." + arena + ".time") == null) {
				arenas.set("arena." + arena + ".time", 0);
				arenas.set("arena." + arena + ".user", "Unknown");
				saveArenas();
				time.put(arena, 0);
				usertime.put(arena, "Unknown");
				System.out.println("Leader time for " + arena + " set to 0 and Unknown user");
			} else {
				time.put(arena, arenas.getInt("arena." + arena + ".time"));
				usertime.put(arena, arenas.getString("arena." + arena + ".user"));
			}
			Location loc = Location.deserialize(arenas.getConfigurationSection("arena." + arena + ".loc").getValues(false));
			tpLocation.put(arena, loc);
			// getString works here as a presence test, since it returns the value's text for any
			// set key, sections included.
			if (commands.getString(arena) != null) {
				Set<String> locs = commands.getConfigurationSection(arena).getKeys(false);
				// Stores the key set as its text form; keys "a" and "b" give "[a, b]".
				commandlocation.put(arena, String.valueOf(locs));
				for (String lco : locs) {
					// Keys join arena and location key with no separator; arena "Jump" and key "1"
					// give "Jump1".
					commandworlds.put(arena + lco, commands.getString(arena + "." + lco + ".world"));
					commandslist.put(arena + lco, commands.getStringList(arena + "." + lco + ".commands"));
				}
			}
			if (leaderboard.getString("LeaderBoard." + arena) != null) {
				loc = Location.deserialize(leaderboard.getConfigurationSection("LeaderBoard." + arena + ".loc").getValues(false));
				leadersign.put(arena, loc);
			}
		}
		System.out.println("[Parkour] All Data loaded");
	}

	/**
	 * Only arenas with an "arena.<name>" entry get a ppLocation; the block to give, its hold
	 * location and the type are read only when "blocktogive" is set.
	 */
	private void ppArenaSettings() {
		List<String> l = ppArena.getStringList("arenaList");
		for (String arena : l) {
			if (ppArena.getString("arena." + arena) != null) {
				Location loc = Location.deserialize(ppArena.getConfigurationSection("arena." + arena + ".loc").getValues(false));
				ppLocation.put(arena, loc);
				if (ppArena.getString("arena." + arena + ".blocktogive") != null) {
					blocktype.put(arena, ppArena.getString("arena." + arena + ".blocktogive"));
					Location locgf = Location.deserialize(ppArena.getConfigurationSection("arena." + arena + ".blocktohold").getValues(false));
					blocklocation.put(arena, locgf);
					pptype.put(arena, ppArena.getString("arena." + arena + ".type"));
					System.out.println("Type is " + pptype.get(arena));
				}
			}
			System.out.println("[Pyramid] All Data Loaded");
		}
	}

	/**
	 * Each lobby is read in its own try block, so a missing section for one mode still lets the
	 * others load.
	 */
	private void lobbyLoadup() {
		
		try{
			Location loc = Location.deserialize(arenas.getConfigurationSection("arena.Lobby").getValues(false));
			lobbyloadup.put("parkour", loc);
		}catch(NullPointerException e){
			System.out.println("Missing Lobby:");
			System.out.println("Parkour");
		}
		try{
		Location loc = Location.deserialize(ppArena.getConfigurationSection("arena.Lobby").getValues(false));
		lobbyloadup.put("pyramid", loc);
		}catch(NullPointerException e){
			System.out.println("Missing Lobby:");
			System.out.println("Pyramid");
		}
		try{
		Location loc = Location.deserialize(harena.getConfigurationSection("arena.Lobby").getValues(false));
		lobbyloadup.put("horse", loc);
		}catch(NullPointerException e){
			System.out.println("Missing Lobby:");
			System.out.println("Horse Race");
		}
	}

	void saveCommands() {
		try {
			commands.save(commandsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void loadupSettings() {
		// Arenas with no sign world in horsesigns.yml are skipped whole, so they get no
		// signlocation, hmax, started or winblock entries.
		List<String> l = harena.getStringList("arenaList");
		for (String arena : l) {
			if (hsign.getString("Signs." + arena + ".world") == null) {
				System.out.println("[Horse Race] Skipping arena " + arena + " due to no sign present");
				continue;
			}
			String world = hsign.getString("Signs." + arena + ".world");
			double x = hsign.getDouble("Signs." + arena + ".x");
			double y = hsign.getDouble("Signs." + arena + ".y");
			double z = hsign.getDouble("Signs." + arena + ".z");
			float yaw = (float) hsign.getDouble("Signs." + arena + ".yaw");
			float pitch = (float) hsign.getDouble("Signs." + arena + ".pitch");
			Location loc = new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
			signlocation.put(arena, loc);
			Block b = loc.getBlock();
			// Only a wall sign is rewritten, and the fourth line is index 3.
			if (b.getType().equals(Material.WALL_SIGN)) {
				Sign s = (Sign) b.getState();
				int max = harena.getInt("arena." + arena + ".maxplayers");
				// A missing or zero maxplayers shows 4 on the sign, and hmax below holds 4 too.
				if(max == 0){
					System.out.println("Max players " + harena.getInt("arena." + arena + ".maxplayers"));
					max = 4;
				}
				// For example, hline3 "%current%/%max%" with maxplayers 6 becomes "0/6"; with 0
				// configured it becomes "0/4".
				s.setLine(3, hline3.replace("%current%", String.valueOf(0)).replace("%max%", String.valueOf(max)));
				s.update();
			}
			// A missing or zero maxplayers counts as 4, as on the sign above.
			hmax.put(arena, harena.getInt("arena." + arena + ".maxplayers") == 0 ? 4 : harena.getInt("arena." + arena + ".maxplayers"));
			started.put(arena, false);
			starting.put(arena, false);
			// These are single fields shared by all arenas, read from the same keys on each pass.
			type = hsf.getString("Countdown.type");
			title = hsf.getString("Countdown.title");
			counter = hsf.getString("Countdown.counter");
			hwinblock.put(arena, harena.getString("arena." + arena + ".winblock"));
		}
		System.out.println("[Horse Race] All signs up to date!");
	}

	void savehSign() {
		try {
			hsign.save(hsignFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void savehArena() {
		try {
			harena.save(harenaFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveHorse() {
		try {
			hsf.save(horseFile);
			// After saving, a file with no "Settings" section is replaced by the bundled default,
			// which is then read in.
			if (hsf.getString("Settings") == null) {
				saveResource("horseconfig.yml", true);
				hsf = YamlConfiguration.loadConfiguration(horseFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same save, then restore-default pattern as saveHorse, for the pyramid file.
	 */
	private void savePP() {
		try {
			pp.save(ppFile);
			if (pp.getString("Settings") == null) {
				saveResource("pyramidconfig.yml", true);
				pp = YamlConfiguration.loadConfiguration(ppFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same pattern for the universal file, whose settings load() reads for items, GUI
	 * text and the command whitelist.
	 */
	private void saveUni() {
		try {
			uni.save(uniFile);
			if (uni.getString("Settings") == null) {
				saveResource("universalconfig.yml", true);
				uni = YamlConfiguration.loadConfiguration(uniFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when Vault is not installed or when no Economy provider is registered, and
	 * sets econ otherwise.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	public void load() {
		// Each prefix gets a trailing space when it lacks one, so "&6[Parkour]" becomes the
		// colour-coded "[Parkour] " before messages are appended.
		prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
		prefix = prefix.endsWith(" ") ? prefix : prefix + " ";
		hprefix = ChatColor.translateAlternateColorCodes('&', hsf.getString("Settings.prefix"));
		hprefix = hprefix.endsWith(" ") ? hprefix : hprefix + " ";
		pprefix = ChatColor.translateAlternateColorCodes('&', pp.getString("Settings.prefix"));
		pprefix = pprefix.endsWith(" ") ? pprefix : pprefix + " ";
		uniprefix = ChatColor.translateAlternateColorCodes('&', uni.getString("Settings.prefix"));
		uniprefix = uniprefix.endsWith(" ") ? uniprefix : uniprefix + " ";
		line1 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Signs.line1"));
		line2 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Signs.line2"));
		hline1 = ChatColor.translateAlternateColorCodes('&', hsf.getString("Signs.line1"));
		hline2 = ChatColor.translateAlternateColorCodes('&', hsf.getString("Signs.line2"));
		hline3 = ChatColor.translateAlternateColorCodes('&', hsf.getString("Signs.line3"));
		pline1 = ChatColor.translateAlternateColorCodes('&', pp.getString("Signs.line1"));
		pline2 = ChatColor.translateAlternateColorCodes('&', pp.getString("Signs.line2"));
		pline3 = ChatColor.translateAlternateColorCodes('&', pp.getString("Signs.line3"));
		color1 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.color1"));
		color2 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.color2"));
		toggleItem = uni.getString("Settings.toggleItem");
		togglename = ChatColor.translateAlternateColorCodes('&', uni.getString("Settings.playertoggler"));
		togglepos = uni.getInt("Settings.togglerlocation");
		leaveItem = uni.getString("Settings.leavearenaItem");
		leavepos = uni.getInt("Settings.leavelocation");
		leavename = ChatColor.translateAlternateColorCodes('&', uni.getString("Settings.leavearenaName"));
		currencytype = getConfig().getString("Settings.currency");
		pptitle = pp.getBoolean("Settings.Title");
		ppfinish = ChatColor.translateAlternateColorCodes('&', pp.getString("Settings.finish"));
		sub = ChatColor.translateAlternateColorCodes('&', pp.getString("Settings.sub"));
		guiTitle = ChatColor.translateAlternateColorCodes('&', uni.getString("Gui.Title"));
		guiAccept = ChatColor.translateAlternateColorCodes('&', uni.getString("Gui.Accept"));
		guiCancel = ChatColor.translateAlternateColorCodes('&', uni.getString("Gui.Deny"));
		lead1 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("LeaderboardSign.line1"));
		lead2 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("LeaderboardSign.line2"));
		lead3 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("LeaderboardSign.line3"));
		ppusecost = pp.getBoolean("Settings.usecost");
		// These entries are the commands still allowed while in a game.
		for (String l : uni.getStringList("CommandWhitelist")) {
			commandwhitelist.add(l);
		}
		sbTitle = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Scoreboard.Title"));
		for (String l : getConfig().getStringList("Scoreboard.List")) {
			sblist.add(ChatColor.translateAlternateColorCodes('&', l));
		}
	}

	public void saveArenas() {
		try {
			arenas.save(arenaFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveStats() {
		try {
			stats.save(statsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public FileConfiguration getStats() {
		return stats;
	}

	public void finish(Player p) {
		// The saved inventory is put back only if one was stored on entry; the player's game maps
		// are cleared here, while the record flag is taken by the sidebar task in Scoreboardmanager.
		if (invs.containsKey(p.getUniqueId())) {
			p.getInventory().clear();
			p.getInventory().setContents(invs.get(p.getUniqueId()));
			p.updateInventory();
			invs.remove(p.getUniqueId());
		}
		if (checkpoint.containsKey(p.getUniqueId())) {
			checkpoint.remove(p.getUniqueId());
		}
		if (arena.containsKey(p.getUniqueId())) {
			arena.remove(p.getUniqueId());
		}
		if (gm.containsKey(p.getUniqueId())) {
			p.setGameMode(gm.get(p.getUniqueId()));
			gm.remove(p.getUniqueId());
		}
		// Hiding is undone against every other online player, not only the ones in the same arena.
		if (hide.contains(p.getName())) {
			for (Player op : Bukkit.getServer().getOnlinePlayers()) {
				if (op.equals(p)) {
					continue;
				}
				p.showPlayer(op);
			}
			hide.remove(p.getName());
		}
		// hasBlock is set to false rather than removed, and the pyramid inventory is taken out of
		// ppinvs as it is restored.
		if (pparena.containsKey(p.getUniqueId())) {
			pparena.remove(p.getUniqueId());
			hasBlock.put(p.getUniqueId(), false);
			p.getInventory().setContents(ppinvs.remove(p.getUniqueId()));
		}
		// inagame is removed without a check, since removing an absent key does nothing.
		inagame.remove(p.getUniqueId());
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		Player p = event.getPlayer();
		if (invs.containsKey(p.getUniqueId()) || harenas.containsKey(p.getUniqueId())) {
			// The first token keeps its slash, so "/spawn home" gives "/spawn", and whitelist
			// entries must match that exactly, case included.
			String command = event.getMessage().split(" ")[0];
			HelpMap map = getServer().getHelpMap();
			HelpTopic topic = map.getHelpTopic(command);
			// Commands with no help topic are let through unfiltered.
			if (topic == null) {
				return;
			}
			if (!commandwhitelist.contains(command)) {
				event.setCancelled(true);
			}
		}
	}

	/**
	 * The text comes from "Settings.<text>" in config.yml, and args fill {0}, {1} and so on;
	 * "&aJoined {0}" with "Jump" sends prefix plus "Joined Jump" in green. MessageFormat treats
	 * single quotes as quoting, so a lone apostrophe is dropped.
	 */
	public void sendConfigMessage(CommandSender toSend, String text, String... args) {
		MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
	}

	/**
	 * Reads the text from config.yml like sendConfigMessage, but puts the universal prefix in
	 * front.
	 */
	public void sendUniMessage(CommandSender toSend, String text, String... args) {
		MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(uniprefix + ChatColor.translateAlternateColorCodes('&', message));
	}

	/**
	 * Reads from pyramidconfig.yml and puts the pyramid prefix in front; a missing key gives a
	 * null pattern for MessageFormat.
	 */
	public void sendPyramidConfigMessage(CommandSender toSend, String text, String... args) {
		MessageFormat format = new MessageFormat(pp.getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(pprefix + ChatColor.translateAlternateColorCodes('&', message));
	}

	/**
	 * Reads from horseconfig.yml and puts the horse prefix in front.
	 */
	public void sendHorseConfigMessage(CommandSender toSend, String text, String... args) {
		MessageFormat format = new MessageFormat(hsf.getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(hprefix + ChatColor.translateAlternateColorCodes('&', message));
	}

	public static Main get() {
		return me;
	}

	public String getColor1() {
		return color1;
	}

	public String getGuiTitle() {
		return guiTitle;
	}

	public String getGuiAccept() {
		return guiAccept;
	}

	public String getGuiCancel() {
		return guiCancel;
	}

	/**
	 * Counts are stored under "<uuid>.fails"; a missing entry starts at 1, otherwise the count
	 * goes up by one, so two fails give 2. The file is saved on every call.
	 */
	public void addfail(Player p) {
		if (stats.get(p.getUniqueId().toString() + ".fails") == null) {
			stats.set(p.getUniqueId().toString() + ".fails", 1);
		} else {
			stats.set(p.getUniqueId().toString() + ".fails", stats.getInt(p.getUniqueId().toString() + ".fails") + 1);
		}
		saveStats();
	}

	/**
	 * Works like addfail for the "checkpoints" key.
	 */
	public void addCheckpoint(Player p) {
		if (stats.get(p.getUniqueId().toString() + ".checkpoints") == null) {
			stats.set(p.getUniqueId().toString() + ".checkpoints", 1);
		} else {
			stats.set(p.getUniqueId().toString() + ".checkpoints", stats.getInt(p.getUniqueId().toString() + ".checkpoints") + 1);
		}
		saveStats();
	}

	/**
	 * Works like addfail for the "wins" key.
	 */
	public void addWin(Player p) {
		if (stats.get(p.getUniqueId().toString() + ".wins") == null) {
			stats.set(p.getUniqueId().toString() + ".wins", 1);
		} else {
			stats.set(p.getUniqueId().toString() + ".wins", stats.getInt(p.getUniqueId().toString() + ".wins") + 1);
		}
		saveStats();
	}

	public String getColor2() {
		return color2;
	}

	/**
	 * Sets points to 0 whether or not the entry existed, and saves.
	 */
	public void resetAdminScore(Player p) {
		stats.set(p.getUniqueId().toString() + ".points", 0);
		saveStats();
	}

	/**
	 * A missing entry is set to amount itself; otherwise amount is added to the stored value, so 5
	 * then -2 gives 3.
	 */
	public void addAdminScore(Player p, int amount) {
		if (stats.get(p.getUniqueId().toString() + ".points") == null) {
			stats.set(p.getUniqueId().toString() + ".points", amount);
		} else {
			stats.set(p.getUniqueId().toString() + ".points", stats.getInt(p.getUniqueId().toString() + ".points") + amount);
		}
		saveStats();
	}
}
