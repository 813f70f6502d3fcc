/*
 * On join, a player who has no stats yet gets default entries keyed by their UUID: wins,
 * checkpoints and fails at 0 and a default menu title. These are saved at once. The joining player
 * is hidden from every online player whose name is in the hide list. The colour-translated menu
 * title is then cached in the guititle map.
 */
package me.neo.Parkour;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class Lobby implements Listener{

	Main plugin;
	public Lobby( final Main plugin )
	{
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		// A missing wins entry marks a first join. All four defaults are written together, so the
		// title lookup below always finds a value.
		if(Main.get().stats.get(p.getUniqueId().toString() + ".wins") == null){
			Main.get().stats.set(p.getUniqueId().toString() + ".wins", 0);
			Main.get().stats.set(p.getUniqueId().toString() + ".checkpoints", 0);
			Main.get().stats.set(p.getUniqueId().toString() + ".fails", 0);
			Main.get().stats.set(p.getUniqueId().toString() + ".guititle", "&3Your Arenas");
			Main.get().saveStats();
		}
		for(Player op : Bukkit.getOnlinePlayers()){
			if(plugin.hide.contains(op.getName())){
				op.hidePlayer(p);
			}
		}
		Main.get().guititle.put(p.getUniqueId(), ChatColor.translateAlternateColorCodes('&', Main.get().stats.getString(p.getUniqueId().toString() + ".guititle")));
	}
}
