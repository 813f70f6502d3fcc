/*
 * Drives /leave from the console, from Alex without permissions and from Steve as operator. It
 * compares every reply in order and checks what config.yml keeps after create.
 */
package me.neo.leave;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    @Test
    void createLeaveAndDelete() throws Exception {
        Main host = Main.start(dir, null, true, new File("target/classes"));
        // Steve's seven commands give seven replies, read in order at the check below. The bare
        // /leave after create leave delete is expected to answer with the delete usage, built from
        // the words stored there.
        for (String l : new String[] {"console: leave", "Alex: /leave create spawn now", "Alex: /leave delete world", "op Steve",
                "Steve: /leave", "Steve: /leave create", "Steve: /leave create leave delete", "Steve: /leave",
                "Steve: /leave delete world", "Steve: /leave delete world", "Steve: /leave"}) {
            host.type(l);
        }
        // out is searched for an equal element, so the console refusal must be one whole line.
        assertTrue(host.server.out.contains("[console] [Leave] Only players can use this command."));
        assertEquals("[[Leave] You need the permission leave.create., [Leave] You need the permission leave.delete.]",
                host.server.getPlayer("Alex").messages.toString());
        assertEquals("[[Leave] There is nothing to leave in this world., [Leave] The leave command of this world is set., "
                + "[Leave] The leave command of this world is set., [Leave] Use /leave delete <world>., "
                + "[Leave] The leave command of that world is removed., [Leave] No leave command is kept for world., "
                + "[Leave] There is nothing to leave in this world.]", host.server.getPlayer("Steve").messages.toString());
    }

    @Test
    void createAloneKeepsTheDefaultLineAndOneWordIsStored() throws Exception {
        Main host = Main.start(dir, null, true, new File("target/classes"));
        host.type("op Steve");
        host.type("Steve: /leave create");
        File config = new File(dir, "plugins/Leave/config.yml");
        // create with no words leaves the default line in place.
        assertTrue(new String(Files.readAllBytes(config.toPath())).contains("commands: /<command> leave"));
        host.type("Steve: /leave create spawn");
        // The trailing newline proves that a single word is stored as /spawn with nothing after
        // it.
        assertTrue(new String(Files.readAllBytes(config.toPath())).contains("commands: /spawn\n"));
    }
}
