/*
 * Checks /cookie end to end. Alex, without cookie.use, gets no message. Steve, who has it, gets a
 * cookie and a running count on each use. The count is saved as Cookies in
 * plugins/Cookie/config.yml. A restart on the same folder carries on at 3.
 */
package me.neo.cookie;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTest {
    @TempDir
    File dir;

    @Test
    void cookieGivesCountsAndSaves() throws Exception {
        Main host = Main.start(dir, null, true, new File("target/classes"));
        host.type("Alex: /cookie");
        host.type("perm Steve cookie.use");
        host.type("Steve: /cookie");
        host.type("Steve: /cookie");
        assertTrue(host.server.getPlayer("Alex").messages.isEmpty());
        assertEquals("[[Cookie] Here is a cookie! Cookies handed out: 1, [Cookie] Here is a cookie! Cookies handed out: 2]",
                host.server.getPlayer("Steve").messages.toString());
        // The two cookies are expected to stack in slot 0.
        assertEquals("2 x COOKIE", host.server.getPlayer("Steve").getInventory().getItem(0).toString());
        assertTrue(new String(Files.readAllBytes(new File(dir, "plugins/Cookie/config.yml").toPath())).contains("Cookies: 2"));
        host.stop();
        // A new host on the same folder must read the saved count of 2.
        host = Main.start(dir, null, true, new File("target/classes"));
        host.type("perm Steve cookie.use");
        host.type("Steve: /cookie");
        assertEquals("[[Cookie] Here is a cookie! Cookies handed out: 3]", host.server.getPlayer("Steve").messages.toString());
    }
}
