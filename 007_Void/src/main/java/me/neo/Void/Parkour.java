/*
 * Runs timed parkour courses on a Bukkit server and keeps a best-time leaderboard per course,
 * stored in arenas.yml and signs.yml. A course is keyed by the block column where it starts, built
 * from the truncated X and Z plus the world name; setup subcommands of /apk write that key, named
 * respawn points, and sign positions to YAML and mirror them into in-memory maps. Movement events
 * start a run when a player steps onto an active start column, end it on falling to Y 0 or below,
 * and score it on a wooden pressure plate. A per-player repeating task counts the seconds and
 * redraws the sidebar. onEnable must load both YAML files before Loadup reads from them.
 */
package me.neo.Void;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.help.HelpMap;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class Parkour extends JavaPlugin implements Listener {
    /**
     * Whether each player is in a run; join and enable set false, so later lookups by UUID expect
     * an entry.
     */
    private HashMap<UUID, Boolean> parkour = new HashMap<UUID, Boolean>();
    /**
     * Best time in seconds per course key, where 0 means no record yet; user holds the matching
     * record holder's name.
     */
    private HashMap<String, Integer> time = new HashMap<String, Integer>();
    private HashMap<String, String> user = new HashMap<String, String>();
    /**
     * Leader sign block per course key; a course with no entry here records no best times.
     */
    private HashMap<String, Location> signloc = new HashMap<String, Location>();
    /**
     * Keyed by respawn point name, not course key; startlocation maps a course key to that name.
     */
    private HashMap<String, Location> respawnloc = new HashMap<String, Location>();
    /**
     * Also marks which block columns start a course: onPlayerMove checks this map with the key of
     * the player's current column.
     */
    private HashMap<String, String> startlocation = new HashMap<String, String>();
    private HashMap<String, Location> finishlocation = new HashMap<String, Location>();
    /**
     * Seconds spent in the current run, raised once per second by the Scoreboard task while
     * parkour is true.
     */
    private HashMap<UUID, Integer> timer = new HashMap<UUID, Integer>();
    /**
     * Scheduler task ID of each player's sidebar task, kept so it can be cancelled.
     */
    private HashMap<UUID, Integer> countdown = new HashMap<UUID, Integer>();
    /**
     * Course key of the run each player is currently in, used to find where to send them back.
     */
    private HashMap<UUID, String> arena = new HashMap<UUID, String>();
    private HashMap<String, Boolean> active = new HashMap<String, Boolean>();
    private ArrayList<String> sblist = new ArrayList<String>();

    File arenaFile;
    FileConfiguration arenas;
    File signFile;
    FileConfiguration signs;

    String prefix, sbtitle, lead1, lead2, lead3, leadcolor;

    @SuppressWarnings("deprecation")
    public void onEnable() {
        // saveArenas and saveSigns below write each file right after loading, so an absent file is
        // created empty on first start.
        getConfig().options().copyDefaults();
        saveDefaultConfig();
        arenaFile = new File(getDataFolder(), "arenas.yml");
        arenas = YamlConfiguration.loadConfiguration(arenaFile);
        saveArenas();
        signFile = new File(getDataFolder(), "signs.yml");
        signs = YamlConfiguration.loadConfiguration(signFile);
        saveSigns();
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(this, this);
        getCommand("apk").setExecutor(this);
        // Loadup reads the arenas and signs configurations, so it must run after both are loaded.
        Loadup();
        // Players already online after a reload never joined this instance: set them up as on join.
        for (Player p : getServer().getOnlinePlayers()) {
            parkour.put(p.getUniqueId(), false);
            if (getConfig().getBoolean("Settings.sbonjoin")) {
                Scoreboard(p);
            }
        }
    }


    /**
     * Caches settings and every arena listed under arenaList into the in-memory maps. An arena
     * without a stored time gets 0 and "Unknown" written back, so later leaderboard lookups find a
     * value. Each arena's respawn name must point to a serialized location under arena.respawn,
     * where setspawn keeps named points; a finish point is loaded once it has been set there.
     */
    private void Loadup() {
        // Color codes written with '&' in the config are turned into real chat colors here and for
        // every other text loaded below.
        prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));

        List<String> l = arenas.getStringList("arenaList");
        for (String arena : l) {
            if (arenas.getString("arena." + arena + ".time") == null) {
                arenas.set("arena." + arena + ".time", 0);
                arenas.set("arena." + arena + ".user", "Unknown");
                saveArenas();
                time.put(arena, 0);
                user.put(arena, "Unknown");
                System.out.println("Leader time for " + arena + " set to 0 and Unknown user");
            } else {
                time.put(arena, arenas.getInt("arena." + arena + ".time"));
                user.put(arena, arenas.getString("arena." + arena + ".user"));
            }
            System.out.println("arena is " + arena);
            String respawnname = arenas.getString("arena." + arena + ".respawn");
            String finishname = arenas.getString("arena." + arena + ".finish");
            startlocation.put(arena, respawnname);
            System.out.println("respawnname " + respawnloc.get(arena));
            System.out.println("time is " + user.get(arena));


            // Load Signs
            if (signs.getString("Signs." + arena + ".loc") != null) {
                Location loc = Location.deserialize(signs.getConfigurationSection("Signs." + arena + ".loc").getValues(false));
                signloc.put(arena, loc);
            }
            Location loc = Location.deserialize(arenas.getConfigurationSection("arena.respawn." + respawnname).getValues(false));
            respawnloc.put(respawnname, loc);
            if (arenas.getConfigurationSection("arena.respawn." + finishname) != null) {
                loc = Location.deserialize(arenas.getConfigurationSection("arena.respawn." + finishname).getValues(false));
                finishlocation.put(arena, loc);
            }
            System.out.println("arena " + arena);
            System.out.println("finish " + finishlocation.get(arena));
            System.out.println("Respawnloc for " + respawnname + " is " + respawnloc.get(respawnname));
            // A missing active key reads as false, so such a course does not start runs.
            active.put(arena, arenas.getBoolean("arena." + arena + ".active"));
        }


        //Load Scoreboard
        sbtitle = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Scoreboard.Title"));
        // Lines are appended, so each call adds the configured lines again after the ones already
        // in sblist.
        for (String list : getConfig().getStringList("Scoreboard.list")) {
            sblist.add(ChatColor.translateAlternateColorCodes('&', list));
        }

        // Load sign top
        lead1 = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("Sign.line1"));
        lead2 = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("Sign.line2"));
        lead3 = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("Sign.line3"));
        leadcolor = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("Sign.line3color"));
    }

    /**
     * I/O errors are printed and swallowed, so the in-memory maps can hold values that never
     * reached disk.
     */
    private void saveSigns() {
        try {
            signs.save(signFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveArenas() {
        try {
            arenas.save(arenaFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * While a player is in a run, any command the server has a help topic for is cancelled unless
     * it is /apk, so /apk leave still works; commands with no help topic are let through.
     */
    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player p = event.getPlayer();
        if (parkour.get(p.getUniqueId())) {
            // Only the first word is checked, including its slash, e.g. "/spawn" from "/spawn
            // home".
            String command = event.getMessage().split(" ")[0];
            HelpMap map = getServer().getHelpMap();
            HelpTopic topic = map.getHelpTopic(command);
            if (topic == null) {
                return;
            }
            if (!command.equalsIgnoreCase("/apk"))
                event.setCancelled(true);
        }
    }


    /**
     * The stored message under Settings.<text> is a MessageFormat pattern: {0}, {1} and so on take
     * args in order, and the prefix is added before the colored result.
     */
    public void sendConfigMessage(CommandSender toSend, String text, String... args) {
        MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
        String message = format.format(args);
        toSend
                .sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
    }


    /**
     * Handles /apk setup and play subcommands; senders that are not players get no reply, and
     * every path returns true so Bukkit never prints the usage line.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (args.length == 0) {
                sendConfigMessage(p, "usage");
                return true;
            }
            if (args[0].equalsIgnoreCase("setstart")) {
                if (!p.hasPermission("parkour.setup")) {
                    sendConfigMessage(p, "noperm");
                    return true;
                }
                // setstart needs both a respawn name and a finish name, i.e. at least three
                // arguments.
                if (args.length <= 2) {
                    sendConfigMessage(p, "respawnname");
                    return true;
                }
                // The respawn point must already exist, so setspawn has to be run before setstart
                // for that name.
                if (arenas.getString("arena.respawn." + args[1]) == null) {
                    sendConfigMessage(p, "norespawn", args[1]);
                    return true;
                }
                // Casting truncates toward zero, so X 12.7 and Z -5.3 in world "world" give the
                // key "12-5world", the same formula onPlayerMove uses.
                int x = (int) p.getLocation().getX();
                int z = (int) p.getLocation().getZ();
                String w = p.getWorld().getName();

                String combi = String.valueOf(x) + String.valueOf(z) + w;


                Location loc = p.getLocation();
                // The serialized location is written first and the named keys are then added
                // inside the same section.
                arenas.set("arena." + combi, loc.serialize());
                arenas.set("arena." + combi + ".respawn", args[1]);
                arenas.set("arena." + combi + ".finish", args[2]);
                arenas.set("arena." + combi + ".user", "Unknown");
                arenas.set("arena." + combi + ".time", 0);
                // New courses start inactive; activate must be run after a finish name is stored
                // before runs begin.
                arenas.set("arena." + combi + ".active", false);
                saveArenas();
                sendConfigMessage(p, "created", combi, args[1]);
                time.put(combi, 0);
                user.put(combi, "Unknown");
                active.put(combi, false);
                startlocation.put(combi, args[1]);

                List<String> l = arenas.getStringList("arenaList");
                // Repeating setstart on the same column overwrites its settings but keeps a single
                // list entry.
                if (l.contains(combi)) {
                    return true;
                }
                l.add(combi);
                arenas.set("arenaList", l);
                saveArenas();
                return true;
            }
            if (args[0].equalsIgnoreCase("setspawn")) {
                if (!p.hasPermission("parkour.setup")) {
                    sendConfigMessage(p, "noperm");
                    return true;
                }
                if (args.length <= 1) {
                    sendConfigMessage(p, "respawnname");
                    return true;
                }
                Location loc = p.getLocation();
                // Named points are shared: several courses can use the same respawn name, and
                // re-running setspawn moves it for all of them.
                arenas.set("arena.respawn." + args[1], loc.serialize());
                saveArenas();
                respawnloc.put(args[1], loc);
                sendConfigMessage(p, "respawnset", args[1]);
                return true;
            }

            if (args[0].equalsIgnoreCase("setlobby")) {
                if (!p.hasPermission("parkour.setup")) {
                    return true;
                }
                // The lobby location is only written to the file here; no code in this class reads
                // it back.
                arenas.set("Lobby", p.getLocation().serialize());
                saveArenas();
                sendConfigMessage(p, "lobby", p.getWorld().getName());
                return true;
            }
            if (args[0].equalsIgnoreCase("leave")) {
                // Ending a run by command mirrors the fall branch in onPlayerMove: clear the
                // flags, return to the course's respawn point and reset the timer.
                if (!parkour.get(p.getUniqueId())) {
                    sendConfigMessage(p, "notinarena");
                    return true;
                }
                parkour.put(p.getUniqueId(), false);
                String combi = arena.get(p.getUniqueId());
                String respawnname = startlocation.get(combi);
                arena.remove(p.getUniqueId());
                p.teleport(respawnloc.get(respawnname));
                timer.put(p.getUniqueId(), 0);
            }
            if (args[0].equalsIgnoreCase("activate")) {
                if (!p.hasPermission("parkour.setup")) {
                    sendConfigMessage(p, "noperm");
                    return true;
                }
                if (args.length <= 1) {
                    sendConfigMessage(p, "usage");
                    return true;
                }
                String combi = args[1];
                if (arenas.getString("arena." + combi) == null) {
                    sendConfigMessage(p, "noexist", combi);
                    return true;
                }
                // Activation checks only that a finish name is stored for the course.
                if (arenas.getString("arena." + combi + ".finish") == null) {
                    sendConfigMessage(p, "nofinish", args[1]);
                    return true;
                }
                arenas.set("arena." + combi + ".active", true);
                saveArenas();
                sendConfigMessage(p, "activated", combi);
                active.put(combi, true);
            }
            if (args[0].equalsIgnoreCase("addsign")) {
                if (!p.hasPermission("parkour.setup")) {
                    sendConfigMessage(p, "noperm");
                    return true;
                }
                if (args.length <= 1) {
                    sendConfigMessage(p, "usage");
                    return true;
                }
                if (arenas.getString("arena." + args[1]) == null) {
                    sendConfigMessage(p, "noexist", args[1]);
                    return true;
                }

                // The block the player looks at within 3 blocks becomes the leader sign; if it is
                // not a wall sign nothing is changed and no message is sent.
                @SuppressWarnings("deprecation") Location loc = p.getTargetBlock((HashSet<Byte>) null, 3).getLocation();
                if (loc.getBlock().getType().equals(Material.WALL_SIGN)) {
                    Block b = loc.getBlock();
                    Sign s = (Sign) b.getState();
                    s.setLine(0, prefix);
                    // The sign shows the current record holder and best time at once, formatted by
                    // secToMin.
                    s.setLine(1, lead1
                            .replace("%user%", user.get(args[1])));
                    s.setLine(2, lead2);
                    s.setLine(3,
                            leadcolor + secToMin(time.get(args[1])));
                    s.update();
                    signs.set("Signs." + args[1] + ".loc", loc.serialize());
                    saveSigns();
                    signloc.put(args[1], loc);
                }
            }

        }
        return true;
    }


    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        // Every move builds the key of the player's block column and compares it with the course
        // start columns.
        int x = (int) p.getLocation().getX();
        int z = (int) p.getLocation().getZ();
        String w = p.getWorld().getName();
        String combi = String.valueOf(x) + String.valueOf(z) + w;
        Location loc = p.getLocation();
        if (startlocation.get(combi) != null) {
            // Standing on an inactive start column ends handling for this event, so neither the
            // fall nor the finish check runs.
            if (!active.get(combi)) {
                return;
            }
            if (!parkour.get(p.getUniqueId())) {
                parkour.put(p.getUniqueId(), true);
                arena.put(p.getUniqueId(), combi);
                // With sbonjoin set the sidebar task already runs from join; otherwise the first
                // run starts it here, which also resets the timer to 0.
                if (getConfig().getBoolean("Settings.sbonjoin")) {
                    return;
                }
                Scoreboard(p);
                return;
            }
        }
        // Falling to Y 0 or below during a run cancels it without recording anything.
        if (loc.getY() <= 0) {
            if (parkour.get(p.getUniqueId())) {
                parkour.put(p.getUniqueId(), false);
                combi = arena.get(p.getUniqueId());
                String respawnname = startlocation.get(combi);
                arena.remove(p.getUniqueId());
                p.teleport(respawnloc.get(respawnname));
                timer.put(p.getUniqueId(), 0);
                return;
            }
        }
        //Won
        if (loc.getBlock().getType().equals(Material.WOOD_PLATE) && parkour.get(p.getUniqueId())) {
            parkour.put(p.getUniqueId(), false);
            combi = arena.get(p.getUniqueId());
            String respawnname = startlocation.get(combi);
            arena.remove(p.getUniqueId());
            p.teleport(respawnloc.get(respawnname));
            sendConfigMessage(p, "finish");
            // The timer is read before being reset so the elapsed seconds can be passed to
            // leaderboard.
            int time = timer.get(p.getUniqueId());
            timer.put(p.getUniqueId(), 0);
            leaderboard(p, time, combi);
        }
    }

    /**
     * Compares a finished run with the course's best time and, if it beats it, stores it, redraws
     * the leader sign and announces it to everyone online.
     */
    private void leaderboard(Player p, int timer, String combi) {
        int besttime = time.get(combi);
        // Courses without a leader sign skip the comparison, so no message is sent and nothing is
        // saved.
        if (signloc.get(combi) == null) {
            return;
        }

        // A best time of 0 means unset, so the first finish always wins; otherwise only a strictly
        // lower time does, e.g. 80 beats 95 but a tie of 95 does not.
        if (besttime == 0 || timer < besttime) {
            arenas.set("arena." + combi + ".time", timer);
            arenas.set("arena." + combi + ".user", p.getName());
            saveArenas();
            time.put(combi, timer);
            user.put(combi, p.getName());
            Location loc = signloc.get(combi);
            Block b = loc.getBlock();
            // The shown time comes from the Sign.line3 text with %time% replaced and colors
            // removed, then parsed as a whole number of seconds.
            String rtime = ChatColor.stripColor(lead3.replace("%time%", String.valueOf(timer)));
            int r = Integer.parseInt(rtime);
            if (b.getType().equals(Material.WALL_SIGN)) {
                Sign s = (Sign) b.getState();
                s.setLine(0, prefix);
                s.setLine(1,
                        lead1.replace("%user%", p.getName()));
                s.setLine(2, lead2);
                s.setLine(3,
                        leadcolor + secToMin(r));
                s.update();
            } else {
                System.out.println("Parkour couldn't find a leader sign for " + combi);
            }
            for (Player op : Bukkit.getOnlinePlayers())
                sendConfigMessage(op, "record", p.getName(), secToMin(r));

        } else {
            sendConfigMessage(p, "nowin");
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Each joining player gets a false run flag, which later parkour lookups need.
        parkour.put(p.getUniqueId(), false);
        if (getConfig().getBoolean("Settings.sbonjoin")) {
            Scoreboard(p);
        }
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Stops the sidebar task and drops the timer; the run flag and course entry stay in their
        // maps.
        if (countdown.containsKey(p.getUniqueId())) {
            timer.remove(p.getUniqueId());
            getServer().getScheduler().cancelTask(countdown.get(p.getUniqueId()));
        }
    }


    /**
     * Starts a per-player task repeating every 20 ticks (about once a second) that rebuilds the
     * sidebar and, while the player is in a run, adds one to their timer. The timer therefore
     * counts whole seconds, and countdown keeps the task ID so quit or the next start cancels it.
     */
    private void Scoreboard(Player p) {
        // Resetting first means a new sidebar always starts from 0 seconds.
        timer.put(p.getUniqueId(), 0);
        // Any earlier task for this player is cancelled so only one task updates the timer.
        if (countdown.containsKey(p.getUniqueId())) {
            getServer().getScheduler().cancelTask(countdown.get(p.getUniqueId()));
        }
        int taskID = this.getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
            ScoreboardManager manager = Bukkit.getScoreboardManager();
            Scoreboard scoreboard = manager.getNewScoreboard();
            // A new scoreboard is built every second, so registering the same objective name does
            // not clash.
            Objective obj = scoreboard.registerNewObjective("test", "dummy");
            obj.setDisplayName(this.sbtitle);
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);
            // Scores count down from the line count, capped at 15, so the first configured line
            // sits at the top; e.g. three lines get 3, 2 and 1.
            int i = sblist.size();
            if (i > 15) {
                i = 15;
            }
            for (String s : sblist) {
                // Lines that become identical after replacement share one score entry and show
                // once.
                String n = s.replaceAll("%player%", p.getName());
                n = n.replaceAll("%world%", p.getWorld().getName());
                n = n.replaceAll("%online%", String.valueOf(this.getServer().getOnlinePlayers().size()));
                // %ctime% shows the count before this tick's increment below.
                n = n.replace("%ctime%", String.valueOf(secToMin(timer.get(p.getUniqueId()))));
                Score score = obj.getScore(n);
                score.setScore(i);
                i--;
            }
            try {
                if (parkour.get(p.getUniqueId())) {
                    timer.put(p.getUniqueId(), (timer.get(p.getUniqueId()) + 1));
                }
            } catch (NullPointerException e) {
            }
            p.setScoreboard(scoreboard);
        }, 0L, 20L);
        countdown.put(p.getUniqueId(), taskID);
    }

    /**
     * Formats seconds as HH:MM:SS; 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05".
     */
    public static String secToMin(int i) {
        // Hours are not wrapped, so 100 hours or more prints with three or more digits.
        int hs = i / 3600;
        int ms = (i / 60) % 60;
        int ss = i % 60;
        String h = (hs < 10 ? "0" : "") + hs;
        String m = (ms < 10 ? "0" : "") + ms;
        String s = (ss < 10 ? "0" : "") + ss;
        return h + ":" + m + ":" + s;
    }

}
