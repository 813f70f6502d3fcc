// Stand-in for TitleAPI: the player is shown the title, and the console sees it.
package com.connorlinfoot.titleapi;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public final class TitleAPI {
    private TitleAPI() {
    }

    /**
     * Timings ignored here, unlike TitleAPI.
     */
    public static void sendTitle(Player player, Integer fadeIn, Integer stay, Integer fadeOut, String title, String subtitle) {
        player.lastTitle = ChatColor.stripColor(title + " | " + subtitle);
        Bukkit.getServer().print("[" + player.getName() + "] title: " + player.lastTitle);
    }
}
