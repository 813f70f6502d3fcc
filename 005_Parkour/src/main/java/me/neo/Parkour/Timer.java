/*
 * Counts down once per 20 server ticks after start(), calling onRun each time and onEnd when the
 * count runs out.
 */
package me.neo.Parkour;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public abstract class Timer extends BukkitRunnable 
{
	private int timeLeft;
	private Plugin plugin;
	
	public Timer(int timeLeft, Plugin plugin) 
	{
		this.plugin = plugin;
		this.timeLeft = timeLeft;
	}
	
	abstract void onRun();
	abstract void onEnd();
	
	
	public int getTimeLeft() 
	{
		return this.timeLeft;
	}

	public void start() 
	{
		runTaskTimer(plugin, 0L, 20L);
	}
	public void run()
	{
		onRun();
		--this.timeLeft;
		// A starting count of zero or less still runs onRun once before ending.
		if(timeLeft <= 0) 
		{
			onEnd();
			cancel();
		}
	}
}
