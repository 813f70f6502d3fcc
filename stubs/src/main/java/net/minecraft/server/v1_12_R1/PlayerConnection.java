// Stand-in for the v1_12_R1 server's PlayerConnection: a client command packet that asks to respawn
// brings a dead player back at the world's spawn with full health.
package net.minecraft.server.v1_12_R1;

import org.bukkit.entity.Player;

public class PlayerConnection {
    private final Player player;

    PlayerConnection(Player player) {
        this.player = player;
    }

    /**
     * Always respawns at the world spawn and ignores any bed, unlike the server.
     */
    public void a(PacketPlayInClientCommand packet) {
        if (packet.command == PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN && player.isDead()) {
            player.setDead(false);
            player.setHealth(player.getMaxHealth());
            player.teleport(player.getWorld().getSpawnLocation());
        }
    }
}
