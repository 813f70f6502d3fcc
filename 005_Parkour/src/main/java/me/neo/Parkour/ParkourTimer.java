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
        // No initial delay, then repeats every 20 ticks.
        this.runTaskTimer(plugin, 0L, 20L);
    }

    @Override
    public void run() {
        this.onRun();
        // The count rises each tick, so it drops below zero only if it started negative or passes
        // the int maximum and wraps.
        ptimeLeft++;
        if (ptimeLeft < 0) {
            onEnd();
            this.cancel();
        }
    }
}
