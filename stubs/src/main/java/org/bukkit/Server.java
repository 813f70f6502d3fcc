// Stand-in for Bukkit's Server: the in-memory host that the plugins run on. It keeps the online
// players, the world "world", the plugins' commands, the scheduler's ticks and the console's output.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.help.HelpMap;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    /** Every line shown on the console, in order. */
    public final List<String> out = new ArrayList<>();
    public final List<ShapedRecipe> recipes = new ArrayList<>();
    final Map<String, Player> online = new LinkedHashMap<>();
    private final PrintStream echo;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final HelpMap helpMap = new HelpMap(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    public Server(PrintStream echo) {
        this.echo = echo;
        Bukkit.server = this;
    }

    public void print(String line) {
        out.add(line);
        if (echo != null) {
            echo.println(line);
        }
    }

    /** Prints an exception that a handler, command or task threw, with the plugin frame it came from. */
    public void report(String where, Throwable t) {
        String frame = "";
        for (StackTraceElement e : t.getStackTrace()) {
            String c = e.getClassName();
            if (!c.startsWith("java.") && !c.startsWith("jdk.") && !c.startsWith("sun.") && !c.startsWith("org.bukkit.")) {
                frame = " at " + e;
                break;
            }
        }
        print("[error] " + where + ": " + t + frame);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public void setOnline(Player p, boolean on) {
        if (on) {
            online.put(p.getName(), p);
        } else {
            online.remove(p.getName());
        }
    }

    /**
     * Matches whole names only, ignoring case; Bukkit's getPlayer(String) also matches a name
     * prefix, so "bo" can find "bob" there but not here.
     */
    public Player getPlayer(String name) {
        for (Player p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        for (Player p : online.values()) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Needs an exact match, where Bukkit's getWorld(String) ignores case.
     */
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public HelpMap getHelpMap() {
        return helpMap;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void addRecipe(ShapedRecipe recipe) {
        recipes.add(recipe);
    }

    /** Runs a command line as the sender; the console's lines are shown whether a plugin knows them or not. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        if (sender == console) {
            print("console runs: " + line);
        }
        String[] words = line.split(" ");
        PluginCommand cmd = pluginManager.findCommand(words[0]);
        if (cmd == null) {
            // Only a player gets this message; Bukkit sends it to the console too.
            if (sender != console) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            }
            return false;
        }
        try {
            cmd.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable t) {
            // The error is printed and the call still returns true, where Bukkit throws a
            // CommandException to the caller.
            report("command /" + line, t);
        }
        return true;
    }

    /** A player's typed "/command": the preprocess event first, then the command unless cancelled. */
    public void playerCommand(Player p, String message) {
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, message);
        pluginManager.callEvent(e);
        if (!e.isCancelled()) {
            dispatchCommand(p, e.getMessage().substring(1));
        }
    }
}
