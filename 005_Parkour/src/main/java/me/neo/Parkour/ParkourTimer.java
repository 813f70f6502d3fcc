/*
 * Counts down on the Bukkit scheduler: start() schedules run(), which calls the subclass's onRun
 * hook, lowers the remaining count, then calls onEnd and cancels itself once the count is used up.
 */
package me.neo.Parkour;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public abstract class ParkourTimer extends BukkitRunnable {

    private int ptimeLeft;
    private Plugin plugin;


    public ParkourTimer(int ptimeLeft, Plugin plugin) {
        this.plugin = plugin;
        this.ptimeLeft = ptimeLeft;
    }

    abstract void onRun();

    abstract void onEnd();


    public int getPtimeLeft() {
        return ptimeLeft;
    }

    public void start() {
        // The first run happens at once, then every 20 server ticks.
        this.runTaskTimer(plugin, 0L, 20L);
    }

    @Override
    public void run() {
        this.onRun();
        // The count falls by one each run and ends once it drops below zero.
        ptimeLeft--;
        // Since the test is below zero, a start value of 3 gives four onRun calls (at 3, 2, 1, 0)
        // before onEnd.
        if (ptimeLeft < 0) {
            onEnd();
            this.cancel();
        }
    }
}
