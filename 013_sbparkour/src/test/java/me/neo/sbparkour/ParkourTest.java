/*
 * Tests SBParkour setup and runs. type starts the host the first time it is called and reuses it
 * after that. count tallies exact output lines sent to Steve with the Parkour tag, so each message
 * can be checked for repeats as well as presence.
 */
package me.neo.sbparkour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParkourTest {
    @TempDir
    File dir;
    Main host;

    void type(String... lines) throws Exception {
        if (host == null) {
            host = Main.start(dir, null, true, new File("target/classes"));
        }
        for (String l : lines) {
            host.type(l);
        }
    }

    int count(String msg) {
        return Collections.frequency(host.server.out, "[Steve] [Parkour] " + msg);
    }

    @Test
    void setupKeepsStartAndRespawn() throws Exception {
        type("Steve: /sbparkour", "Steve: /sbparkour respawn");
        assertEquals(2, count("You do not have permission."));
        type("perm Steve parkour.setup", "goto Steve 2.5 64 3.5", "Steve: /sbparkour", "goto Steve 10.5 64 10.5",
                "Steve: /sbparkour respawn");
        assertEquals(2, count("Parkour start set in world.") + count("Respawn point set in world."));
        String c = new String(Files.readAllBytes(new File(dir, "plugins/SBParkour/config.yml").toPath()));
        // The start is stored as the block coordinates 2 and 3, cut down from 2.5 and 3.5. The
        // respawn point keeps 10.5 exactly.
        assertTrue(c.contains("x: 2\n") && c.contains("z: 3\n") && c.contains("x: 10.5"), c);
    }

    @Test
    void runJoinsChecksFinishesAndRespawns() throws Exception {
        // The plates mark the start at 2 64 3, a checkpoint at 4 64 3 and the finish at 6 64 3.
        // The second respawn command is typed while Steve is in the run. The move to 4.2 64 3.8
        // stays on the checkpoint block.
        type("op Steve", "goto Steve 2.5 64 3.5", "Steve: /sbparkour", "goto Steve 10.5 64 10.5", "Steve: /sbparkour respawn",
                "block 2 64 3 STONE_PLATE", "block 4 64 3 IRON_PLATE", "block 6 64 3 GOLD_PLATE", "goto Steve 2.5 64 3.5",
                "Steve: /sbparkour respawn", "goto Steve 4.5 64 3.5", "goto Steve 4.2 64 3.8", "goto Steve 6.5 64 3.5");
        // Only the first respawn counts, so setting it during a run is expected to do nothing.
        assertEquals(1, count("Respawn point set in world."));
        // A second move on the same checkpoint block must not repeat the message.
        assertEquals(1, count("Checkpoint reached."));
        assertEquals(1, count("You finished the parkour!"));
        type("goto Steve 2.5 64 3.5", "goto Steve 8 0 8");
        assertEquals(2, count("You joined the parkour!"));
        assertEquals(1, count("You fell and were sent back."));
        // The fall to y 0 during the new run sends Steve to the respawn x of 10.5.
        assertEquals(10.5, host.server.getPlayer("Steve").getLocation().getX());
        type("goto Steve 2.5 64 3.5", "quit Steve", "goto Steve 8 -1 8");
        assertEquals(1, count("You fell and were sent back."));
        // After a quit the run is over, so a fall leaves Steve at y -1 with no message.
        assertEquals(-1, host.server.getPlayer("Steve").getLocation().getY());
    }
}
