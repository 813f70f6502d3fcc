// Stand-in for Bukkit's scheduler: time passes in ticks that the host advances. A task that throws
// is reported on the console and, when repeating, keeps repeating.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * A class driven by calls to advance, unlike Bukkit, where BukkitScheduler is an interface run by
 * the server's own tick loop.
 */
public class BukkitScheduler {
    private final Server server;
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int nextId = 1;

    private static final class Task {
        final int id;
        final Plugin plugin;
        final Runnable run;
        final long period;
        long due;

        Task(int id, Plugin plugin, Runnable run, long due, long period) {
            this.id = id;
            this.plugin = plugin;
            this.run = run;
            this.due = due;
            this.period = period;
        }
    }

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    private int add(Plugin plugin, Runnable run, long delay, long period) {
        Task t = new Task(nextId++, plugin, run, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t.id;
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable run, long delay) {
        return add(plugin, run, delay, 0);
    }

    /**
     * Returns the task id here, unlike Bukkit, whose runTaskLater returns a BukkitTask.
     */
    public int runTaskLater(Plugin plugin, Runnable run, long delay) {
        return add(plugin, run, delay, 0);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable run, long delay, long period) {
        return add(plugin, run, delay, Math.max(1, period));
    }

    public void cancelTask(int id) {
        for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
            if (it.next().id == id) {
                it.remove();
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
            if (it.next().plugin == plugin) {
                it.remove();
            }
        }
    }

    /** Lets that many ticks pass, running each task when it falls due, oldest first. */
    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end;) {
            tick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.due == tick && tasks.contains(t)) {
                    if (t.period > 0) {
                        t.due += t.period;
                    } else {
                        tasks.remove(t);
                    }
                    try {
                        t.run.run();
                    } catch (Throwable e) {
                        server.report(t.plugin.getName() + " task " + t.id, e);
                    }
                }
            }
        }
    }
}
