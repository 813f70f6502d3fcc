/*
 * Gives Steve a minecart and a birch boat and right-clicks with each, in air and on block 0 64 0,
 * before and after minecart.place is granted. The whole output must be exactly the enable line and
 * two refusals. Each refusal is a chat line followed by the host's cancel line, and every other
 * click must print nothing.
 */
package me.neo.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    @Test
    void minecartsAndBoatsNeedThePermission() throws Exception {
        Main host = Main.start(dir, null, true, new File("target/classes"));
        for (String l : new String[] {"give Steve MINECART 1 0", "give Steve BOAT_BIRCH 1 1", "rightclick Steve",
                "rightclick Steve 0 64 0", "hold Steve 1", "rightclick Steve", "perm Steve minecart.place",
                "rightclick Steve", "hold Steve 0", "rightclick Steve 0 64 0"}) {
            host.type(l);
        }
        String msg = "[Steve] You may not place minecarts or boats here.", off = "use by Steve cancelled";
        assertEquals(java.util.Arrays.asList("[MinecartBlock] enabled", msg, off, msg, off), host.server.out);
    }
}
