package me.neo.API;

import me.neo.Parkour.Main;

import org.bukkit.entity.Player;

/**
 * A player's points, kept in stats.yml under <uuid>.points, the same entry that Main's
 * addAdminScore and resetAdminScore change.
 */
public class PointsAPI {

	/**
	 * A player with no entry gets 0, the default of getInt.
	 */
	public static int getPoints(Player p) {
		return Main.get().getStats().getInt(p.getUniqueId().toString() + ".points");
	}

	public static void setPoints(Player p, int points) {
		Main.get().getStats().set(p.getUniqueId().toString() + ".points", points);
		// Every set writes stats.yml to disk at once.
		Main.get().saveStats();
	}
}
