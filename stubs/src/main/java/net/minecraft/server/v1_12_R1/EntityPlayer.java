// Stand-in for the v1_12_R1 server's EntityPlayer: only its connection.
package net.minecraft.server.v1_12_R1;

import org.bukkit.entity.Player;

public class EntityPlayer {
    public final PlayerConnection playerConnection;

    public EntityPlayer(Player player) {
        playerConnection = new PlayerConnection(player);
    }
}
