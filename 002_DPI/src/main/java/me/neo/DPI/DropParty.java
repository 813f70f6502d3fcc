/*
 * Counts votes toward a configured target and, when the target is reached, runs a timed drop party
 * that hands random rewards to players who joined it. Votes come from Votifier events or the admin
 * force command, and each change is saved under Settings.VoteCount. A start is announced, and ten
 * seconds later a one-second timer counts down the total seconds while a wave task runs a random
 * configured console command for each joined online player every interval. The /dp command joins
 * players, reports progress, reloads settings and can start a party by hand with its own duration
 * and interval. The fields voteCount, hasStarted and dpPlayers are shared by the command, the
 * event handlers and the scheduled tasks, and every message is a Settings string formatted by
 * sendConfigMessage.
 */
package me.neo.DPI;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class DropParty extends JavaPlugin implements Listener {
    private String prefix;

    /**
     * Votes gathered since the last party, mirrored in Settings.VoteCount so onEnable can restore
     * the count after a restart.
     */
    private int voteCount;
    /**
     * Target from Settings.MaxVote; messages show the remainder as voteNeeded - voteCount.
     */
    private int voteNeeded;

    /**
     * Seconds between reward waves for vote-started parties; multiplied by 20 to get scheduler
     * ticks.
     */
    private int interval;
    /**
     * Wave interval in seconds taken from the third argument of /dp start.
     */
    private int inter;
    /**
     * Total party length in seconds taken from the second argument of /dp start.
     */
    private int time;
    /**
     * Seconds left in a manually started party, counted down by its own timer task.
     */
    private int manualTimeLeft;

    /**
     * True from the start announcement until the timer ends the party; it blocks a second start
     * and is what lets /dp join.
     */
    private boolean hasStarted;
    private boolean broadcaster;

    /**
     * Seconds left in a vote-started party, loaded from Settings.DpTotalTime when the party
     * begins.
     */
    private int timeLeft;
    /**
     * UUIDs of joined players; cleared when a party ends, so each party needs fresh joins.
     */
    private ArrayList<UUID> dpPlayers;
    /**
     * Reward command templates in which <player> is replaced by the participant's name.
     */
    private List<String> commands;

    private Random random;

    @Override
    public void onEnable() {
        getConfig().options().copyDefaults();
        // Writes the bundled config.yml only when no config file exists yet.
        saveDefaultConfig();
        getCommand("dp").setExecutor(this);
        // Registers this class so onPlayerVote and onPlayerJoin receive events.
        getServer().getPluginManager().registerEvents(this, this);

        // '&' codes in the prefix become colour codes here and on reload, and the result is reused
        // for every message.
        prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
        voteCount = getConfig().getInt("Settings.VoteCount");
        voteNeeded = getConfig().getInt("Settings.MaxVote");
        interval = getConfig().getInt("Settings.waveInterval");

        dpPlayers = new ArrayList<UUID>();
        commands = getConfig().getStringList("commands");

        random = new Random();
        hasStarted = false;


        startbroadcast();
        // Runs at once and then every broadcasttimer seconds; for example 300 seconds gives a
        // period of 6000 ticks. Each run tells every online player how many votes remain.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    sendConfigMessage(p, "broadcast", String.valueOf(voteNeeded - voteCount));
                }
            }
        }, 0, getConfig().getInt("Settings.broadcasttimer") * 20);
    }

    private void startbroadcast() {
        broadcaster = true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args) {
        // Every branch below needs a Player, so console senders only get the console message.
        if (!(sender instanceof Player)) {
            sendConfigMessage(sender, "console");

            return true;
        }
        Player p = (Player) sender;
        // Joining is checked in this order: permission, already joined, then party running. A
        // player already in the list gets indp even while no party runs.
        if (args.length == 0) {
            if (!p.hasPermission("dp.use")) {
                sendConfigMessage(p, "noperm", "dp.use");
                return true;
            }
            if (dpPlayers != null && dpPlayers.contains(p.getUniqueId())) {
                sendConfigMessage(p, "indp");
                return true;
            }
            if (!hasStarted) {
                sendConfigMessage(p, "nostart");
                return true;
            }
            dpPlayers.add(p.getUniqueId());
            sendConfigMessage(p, "join");

            return true;

        } else if (args[0].equals("info")) {
            // Info needs no permission.
            sendConfigMessage(p, "info", String.valueOf(voteNeeded - voteCount));

            return true;
        } else if (args[0].equals("reload")) {
            if (p.hasPermission("dp.manage")) {
                // Reload rereads the settings but not VoteCount, so the in-memory count carries on
                // unchanged.
                reloadConfig();
                prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
                voteNeeded = getConfig().getInt("Settings.MaxVote");
                interval = getConfig().getInt("Settings.waveInterval");
                commands = getConfig().getStringList("commands");
                sendConfigMessage(p, "reloaded");
                return true;
            } else {
                sendConfigMessage(p, "noperm", "dp.manage");
                return true;
            }

        } else if (args[0].equals("force") || args[0].equals("fake")) {
            if (p.hasPermission("dp.manage")) {
                // Counts exactly like a real vote and can start the party if it reaches the
                // target.
                addVote();
                sendConfigMessage(p, "forced", String.valueOf(voteNeeded - voteCount));

                return true;
            } else {
                sendConfigMessage(p, "noperm", "dp.manage");
                return true;
            }

        } else if (args[0].equals("start")) {
            if (!p.hasPermission("dp.manage")) {
                sendConfigMessage(p, "noperm", "dp.manage");
                return true;
            }
            // Both the duration and the interval are required; with fewer arguments the command
            // returns without a message.
            if (args.length < 3) {
                return true;
            }

            try {
                time = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sendConfigMessage(p, "number");

                return true;
            }

            try {
                inter = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sendConfigMessage(p, "number");

                return true;
            }

            // The announcement goes out before addManualVote, so it is sent even when a party is
            // already running and the call does nothing.
            for (Player op : Bukkit.getOnlinePlayers()) {
                sendConfigMessage(op, "manual", p.getName());
            }

            addManualVote(time, inter);
            return true;
        } else if (args[0].equals("help")) {
            help(p);
            // Falls through to the final return true.
            if (p.hasPermission("dp.manage")) {
                helpAdmin(p);
            }


        } else if (args[0].equals("trt") || args[0].equals("time")) {
            if (p.hasPermission("dp.manage")) {
                helpTime(p);
            } else {
                sendConfigMessage(p, "noperm", "dp.manage");
                return true;
            }
        } else if (args[0].equals("interval")) {
            if (p.hasPermission("dp.manage")) {
                helpInterval(p);
            } else {
                sendConfigMessage(p, "noperm", "dp.manage");
                return true;
            }
        } else if (args[0].equals("version")) {
            // Reports the version declared in the plugin description.
            sendConfigMessage(p, "version", getDescription().getVersion());

            return true;
        } else if (args[0].equals("setmax")) {
            if (p.hasPermission("dp.manage")) {
                try {
                    // Only the stored MaxVote changes here. voteNeeded is read from config in
                    // onEnable and on reload.
                    getConfig().set("Settings.MaxVote", Integer.parseInt(args[1]));
                    saveConfig();
                    sendConfigMessage(p, "votes", args[1]);

                    return true;
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    sendConfigMessage(p, "number");
                    return true;
                }
            } else {
                sendConfigMessage(p, "noperm", "dp.manage");
                return true;
            }
        }
        return true;
    }


    /**
     * Starts only when no party is running and leaves the vote count unchanged.
     */
    private void addManualVote(int time, int inter) {
        if (!hasStarted) {
            startDropPartyManual(time, inter);
        }
    }

    /**
     * This matches startDropParty, except the total seconds come from the command and are kept in
     * manualTimeLeft instead of DpTotalTime.
     */
    private void startDropPartyManual(int time, int inter) {
        hasStarted = true;
        // manualTimeLeft is a count of seconds, lowered once per second by the timer task.
        manualTimeLeft = time;

        // Broadcast messages
        for (Player op : Bukkit.getOnlinePlayers()) {
            sendConfigMessage(op, "broadcaststart");
        }

        // Schedule start task (10 seconds in the future)
        getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            FileConfiguration config = getConfig();

            // A manual start also discards the votes gathered so far.
            voteCount = 0;
            config.set("Settings.VoteCount", 0);
            saveConfig();

            // Task (distribute rewards)
            BukkitRunnable runnable = new BukkitRunnable() {
                public void run() {
                    // The wave task checks the counter too, so it stops itself if it runs after
                    // time is used up.
                    if (manualTimeLeft <= 0) {
                        cancel();

                        dpPlayers.clear();
                        hasStarted = false;
                    } else {
                        int size = commands.size();

                        for (UUID uuid : dpPlayers) {
                            // Picks an index from 0 to size - 1, one independent draw per
                            // participant.
                            int randomNumber = random.nextInt(size);
                            Player player = getServer().getPlayer(uuid);
                            // Offline participants get nothing this wave but stay in the list.
                            if (player == null) {
                                continue;
                            }

                            String command = commands.get(randomNumber);
                            command = command.replaceAll("<player>", player.getName());

                            // Commands run as the console, so they are not limited by the player's
                            // permissions.
                            getServer().dispatchCommand(getServer().getConsoleSender(), command);
                        }
                    }
                }
            };

            // Timer to kill the rewards task after a certain amount of time
            BukkitRunnable timer = new BukkitRunnable() {
                public void run() {
                    System.out.println("Timer runner is hit");
                    // Runs every 20 ticks, so the counter drops by one each second.
                    manualTimeLeft--;

                    if (manualTimeLeft <= 0) {
                        System.out.println("Timer thing is " + manualTimeLeft);
                        cancel();
                        runnable.cancel();

                        dpPlayers.clear();
                        hasStarted = false;

                        for (Player op : Bukkit.getOnlinePlayers()) {
                            sendConfigMessage(op, "ended");
                        }
                    }
                }
            };



            // Example: time 60 and inter 5. The timer's first run at second 0 lowers the count to
            // 59, and its run at second 59 reaches 0 and stops both tasks. Waves fire at seconds
            // 0, 5 … 55, which is 12 waves.
            timer.runTaskTimer(this, 0, 20);
            runnable.runTaskTimer(this, 0, inter * 20);



        }, 200L);
    }

    /**
     * Called by both vote events and /dp force. During a party the in-memory count is reset to
     * zero after the ten-second delay, and new votes count toward the next party. Reaching the
     * target while hasStarted is true starts nothing until a later vote arrives after the party
     * ends.
     */
    public void addVote() {
        // The count stops rising once it reaches the target. With MaxVote 50 and 49 votes, the
        // fiftieth vote sets 50 and triggers the start below.
        if (voteCount < voteNeeded) {
            voteCount++;
            getConfig().set("Settings.VoteCount", voteCount);
            saveConfig();
        }

        // The party starts once the count reaches the target and only when none is running.
        // Reaching the target resets the stored count to zero before the start.
        if (!hasStarted && voteCount >= voteNeeded) {
            // The stored count is cleared now, but voteCount stays at the target until the delayed
            // start task zeroes it. Votes in those ten seconds therefore add nothing.
            getConfig().set("Settings.VoteCount", 0);
            saveConfig();
            startDropParty(interval);
        }
    }

    @EventHandler
    public void onPlayerVote(VotifierEvent e) {
        Vote vote = e.getVote();
        System.out.println("Vote Reached " + vote);
        if (vote != null) {
            // The vote is counted before the username is checked, so an invalid name still counts.
            addVote();

            String username = e.getVote().getUsername();
            // The name is substituted into console commands only when it is one word, so it can't
            // add extra arguments to them.
            if (isSingleArgument(username)) {
                // Every command in the Votes list runs once per vote, with <player> replaced by
                // the voter's name.
                for (String c : getConfig().getStringList("Votes")) {
                    getServer().dispatchCommand(getServer().getConsoleSender(), c.replace("<player>", username));
                }
            } else {
                getLogger().warning("Vote commands skipped for invalid username: " + vote);
            }
            // The setting is read as a string and matches only the exact text true.
            if (getConfig().getString("Settings.announce").equals("true")) {
                String player = e.getVote().getUsername();
                // Upper-cases the first letter, so steve becomes Steve; the site name gets the
                // same treatment.
                String name = player.substring(0, 1).toUpperCase() + player.substring(1);
                String website = e.getVote().getServiceName();
                String site = website.substring(0, 1).toUpperCase() + website.substring(1);
                // 12-hour clock with a dot separator, so 14:05 is shown as 02.05.
                DateFormat df = new SimpleDateFormat("hh.mm");
                String date = df.format(new Date());
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    // Fills {0} with the name, {1} with the site, {2} with the time and {3} with
                    // the votes still needed.
                    sendConfigMessage(p, "announcemsg", name, site, date, String.valueOf(voteNeeded - voteCount));
                }


            }
        }
    }

    /**
     * Returns true only for a non-empty string with no whitespace or control characters. For
     * example, "Steve" passes, while "a b", a value containing a newline, empty and null fail.
     */
    private static boolean isSingleArgument(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (Character.isWhitespace(ch) || Character.isISOControl(ch)) {
                return false;
            }
        }
        return true;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        final Player p = e.getPlayer();
        // Waits 60 ticks, three seconds, before telling the joining player how many votes remain.
        getServer().getScheduler().scheduleSyncDelayedTask(this, () -> sendConfigMessage(p, "joinmsg", String.valueOf(voteNeeded - voteCount)), 60L);
    }

    /**
     * The argument is the wave interval in seconds, and the total length comes from DpTotalTime.
     * Otherwise this matches the manual start.
     */
    public void startDropParty(int intervals) {
        hasStarted = true;

        // Startup broadcast
        for (Player op : Bukkit.getOnlinePlayers()) {
            sendConfigMessage(op, "broadcaststart");
        }

        // Schedule start task (10 seconds in the future)
        getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            FileConfiguration config = getConfig();

            voteCount = 0;
            config.set("Settings.VoteCount", 0);
            saveConfig();

            // Retrieve timeLeft from config which is seconds
            timeLeft = getConfig().getInt("Settings.DpTotalTime");

            // Task (distribute rewards)
            BukkitRunnable runnable = new BukkitRunnable() {
                public void run() {
                    if (timeLeft <= 0) {
                        cancel();

                        dpPlayers.clear();
                        hasStarted = false;
                    } else {
                        int size = commands.size();

                        for (UUID uuid : dpPlayers) {
                            int randomNumber = random.nextInt(size);
                            Player player = getServer().getPlayer(uuid);
                            if (player == null) {
                                continue;
                            }

                            String command = commands.get(randomNumber);
                            command = command.replaceAll("<player>", player.getName());

                            getServer().dispatchCommand(getServer().getConsoleSender(), command);
                        }
                    }
                }
            };

            // Timer to kill the rewards task after a certain amount of time
            BukkitRunnable timer = new BukkitRunnable() {
                public void run() {
                    // Example: DpTotalTime 120 gives 120 timer runs, one per second, with the last
                    // setting timeLeft to 0 and ending the party.
                    timeLeft--;

                    if (timeLeft <= 0) {
                        cancel();
                        runnable.cancel();

                        dpPlayers.clear();
                        hasStarted = false;

                        for (Player op : Bukkit.getOnlinePlayers()) {
                            sendConfigMessage(op, "ended");
                        }
                    }
                }
            };

            // Both tasks start at once. The timer ends the wave task when timeLeft reaches zero.
            timer.runTaskTimer(this, 0, 20);
            runnable.runTaskTimer(this, 0, intervals * 20);
        }, 200L);
    }


    /**
     * Each help method sends its Settings list line by line with & codes translated and no prefix.
     */
    private void helpAdmin(Player p) {
        final List<String> rules = getConfig().getStringList("Settings.helpadmin");
        for (String s : rules) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
        }
    }

    private void help(Player p) {
        final List<String> rules = getConfig().getStringList("Settings.help");
        for (String s : rules) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
        }
    }

    private void helpTime(Player p) {
        final List<String> rules = getConfig().getStringList("Settings.helptime");
        for (String s : rules) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
        }
    }

    private void helpInterval(Player p) {
        final List<String> rules = getConfig().getStringList("Settings.helpinterval");
        for (String s : rules) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
        }
    }

    /**
     * The Settings entry named by text is a MessageFormat pattern whose {0}, {1} … take args in
     * order. For example, a pattern of "{0} votes left" with "5" gives "5 votes left", sent after
     * the prefix and a space. MessageFormat treats single quotes as quoting, so a literal
     * apostrophe must be written as two.
     */
    public void sendConfigMessage(CommandSender toSend, String text, String... args) {
        MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));

        String message = format.format(args);

        toSend.sendMessage(prefix + " " + ChatColor.translateAlternateColorCodes('&', message));
    }
}
