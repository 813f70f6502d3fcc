/*
 * Checks the dragon prefix plugin: killing the ender dragon gives the killer the Dragon Slayer
 * chat prefix, saved in prefix.yml and kept across a restart. It also checks that a spawned dragon
 * gets its name and 300 health, and which /dragon commands need op.
 */
package me.neo.Dragon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrefixTest {
    @TempDir
    File dir;

    Main start() throws Exception {
        return Main.start(dir, null, true, new File("target/classes"));
    }

    @Test
    void dragonKillerHoldsThePrefix() throws Exception {
        Main host = start();
        host.type("join Alex");
        // Each round spawns a dragon and has Steve kill entity 0. Alex is told only once, since
        // the second kill leaves the same holder.
        for (int i = 0; i < 2; i++) {
            host.type("spawn ENDER_DRAGON 0 80 0");
            host.type("kill " + host.world.entities.get(0).getEntityId() + " Steve");
        }
        assertEquals(1, host.server.getPlayer("Alex").messages.stream().filter(
                m -> m.equals("[Dragon] Steve killed the ender dragon and holds the Dragon Slayer prefix!")).count());
        assertTrue(new String(Files.readAllBytes(new File(dir, "plugins/DragonPrefix/prefix.yml").toPath())).contains("killer: Steve"));
        host.type("Steve: hi");
        host.type("Alex: ho");
        // Only the holder's chat carries the prefix; Alex's message has none.
        assertTrue(host.server.out.contains("[Alex] [Dragon Slayer] <Steve> hi"));
        assertTrue(host.server.out.contains("[Alex] <Alex> ho"));
        host.stop();
        // A new host in the same folder reads the holder back from prefix.yml.
        host = start();
        host.type("Steve: hi");
        assertTrue(host.server.out.contains("[Steve] [Dragon Slayer] <Steve> hi"));
    }

    @Test
    void spawnedDragonGetsNameAndHealth() throws Exception {
        Main host = start();
        host.type("spawn ENDER_DRAGON 0 80 0");
        host.type("entities");
        assertTrue(host.server.out.get(host.server.out.size() - 1).endsWith("name \u00a75Ender Dragon, health 300.0/300.0"),
                host.server.out.toString());
    }

    @Test
    void commands() throws Exception {
        Main host = start();
        // Without op, Steve is refused the rename but /dragon test works; once Alex is op, the
        // rename is allowed.
        host.type("Steve: /dragon rename");
        host.type("Steve: /dragon test");
        host.type("op Alex");
        host.type("Alex: /dragon rename");
        assertEquals("[[Dragon] You do not have permission., [Dragon] DragonPrefix works.]",
                host.server.getPlayer("Steve").messages.toString());
        assertEquals("[[Dragon] You may rename the dragon.]", host.server.getPlayer("Alex").messages.toString());
    }
}
