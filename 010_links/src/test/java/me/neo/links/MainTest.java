/*
 * Types each of the four link commands as Steve, with no permission granted. It expects one tagged
 * link per command, in the order typed.
 */
package me.neo.links;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    @Test
    void eachCommandShowsItsLink() throws Exception {
        Main host = Main.start(dir, null, true, new File("target/classes"));
        for (String c : new String[] {"website", "map", "forum", "vote"}) {
            host.type("Steve: /" + c);
        }
        assertEquals("[[Website] https://example.com, [Map] https://example.com/map, [Forum] https://example.com/forum, "
                + "[Vote] https://example.com/vote]", host.server.getPlayer("Steve").messages.toString());
    }
}
