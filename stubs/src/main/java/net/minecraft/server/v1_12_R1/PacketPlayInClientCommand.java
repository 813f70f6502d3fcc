// Stand-in for the v1_12_R1 server's client command packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayInClientCommand {
    public enum EnumClientCommand {
        PERFORM_RESPAWN
    }

    final EnumClientCommand command;

    public PacketPlayInClientCommand(EnumClientCommand command) {
        this.command = command;
    }
}
