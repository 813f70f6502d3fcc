/*
 * Drives the VoidParkour plugin through a scripted host. Each test starts a host on a fresh
 * temporary folder, types console and player lines into it, and then checks console lines, the
 * YAML under plugins/VoidParkour, the sign at 6 64 6 and Steve's position. The field host is
 * replaced on every start. A stop followed by a start on the same folder is how the tests check
 * what survives a restart.
 */
package me.neo.Void;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParkourTest {
    /**
     * Steve gets setup permission and saves respawn point sp at 5.5 64 5.5 and point fin at 7.5 64
     * 7.5. From 3.5 64 4.5 he sets a start joining them, which becomes arena 34world. The wall
     * sign at 6 64 6 is the block he looks at before addsign, so it becomes the leader sign.
     */
    static final String[] SETUP = {"perm Steve parkour.setup", "goto Steve 5.5 64 5.5", "Steve: /apk setspawn sp",
            "goto Steve 7.5 64 7.5", "Steve: /apk setspawn fin", "goto Steve 3.5 64 4.5", "Steve: /apk setstart sp fin",
            "Steve: /apk activate 34world", "block 6 64 6 WALL_SIGN", "look Steve 6 64 6", "Steve: /apk addsign 34world"};
    @TempDir
    File dir;
    Main host;

    void start() throws Exception {
        host = Main.start(dir, null, true, new File("target/classes"));
    }

    void type(String... lines) {
        for (String l : lines) {
            host.type(l);
        }
    }

    boolean got(String who, String msg) {
        // out is searched for an equal element, so the message must match a whole output line,
        // including the bracketed player name and the plugin tag.
        return host.server.out.contains("[" + who + "] [VoidParkour] " + msg);
    }

    String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, "plugins/VoidParkour/" + name).toPath()));
    }

    String[] sign() {
        return ((Sign) host.world.getBlockAt(6, 64, 6).getState()).getLines();
    }

    String at() {
        Location l = host.server.getPlayer("Steve").getLocation();
        return l.getX() + " " + l.getY() + " " + l.getZ();
    }

    /** Arena 34world (respawn sp, finish fin, leader sign) set up, then a restart; the world keeps sign and plate. */
    void arena() throws Exception {
        start();
        type(SETUP);
        host.stop();
        start();
        // The sign is placed again, and a wooden plate goes on 7 64 7, the block under point fin.
        // Later steps to 7.5 64 7.5 finish a run on it.
        type("block 6 64 6 WALL_SIGN", "block 7 64 7 WOOD_PLATE");
    }

    @Test
    void setupKeepsPointsArenaSignAndLobby() throws Exception {
        start();
        // These lines should each fail, in order: no permission, no point name, the unknown point
        // nope and the unknown arena xx. The message loop below checks one reply for each.
        type("Steve: /apk setspawn sp", "perm Steve parkour.setup", "Steve: /apk setspawn", "Steve: /apk setstart nope fin",
                "Steve: /apk activate xx");
        type(SETUP);
        type("Steve: /apk", "Steve: /apk setstart sp", "Steve: /apk activate", "Steve: /apk addsign", "Steve: /apk setlobby");
        assertTrue(got("Steve", "Use /apk setstart|setspawn|setlobby|activate|addsign|leave.")
                && !host.server.out.toString().contains("[error]"), host.server.out.toString());
        for (String m : new String[] {"You do not have permission.", "Give a name for the point.", "There is no point named nope.",
                "There is no arena xx.", "Point sp set.", "Point fin set.", "Arena 34world created with respawn point sp.",
                "Arena 34world activated.", "Lobby set in world."}) {
            assertTrue(got("Steve", m), m);
        }
        assertArrayEquals(new String[] {"§6[VoidParkour] ", "§aUnknown", "§7Best time", "§b00:00:00"}, sign());
        assertTrue(file("signs.yml").contains("34world"));
        String a = file("arenas.yml");
        assertTrue(a.contains("sp:") && a.contains("fin:") && a.contains("finish: fin") && a.contains("active: true")
                && a.contains("Lobby:"), a);
    }

    @Test
    void arenaLoadsOnEnableSoARunWorksAfterRestart() throws Exception {
        start();
        // This session saves a start that names nofin, a point never set. arena() then restarts
        // twice on the same folder, and the plugin must still enable.
        type("perm Steve parkour.setup", "Steve: /apk setspawn sp", "goto Steve 1.5 64 1.5", "Steve: /apk setstart sp nofin");
        host.stop();
        arena();
        assertTrue(host.server.out.contains("[VoidParkour] enabled"), host.server.out.toString());
        type("goto Steve 3.5 64 4.5", "goto Steve 9 0 9");
        assertEquals("5.5 64.0 5.5", at());
    }

    @Test
    void runShowsTimeAndRecordsOnlyABetterOne() throws Exception {
        arena();
        type("join Alex", "join Steve", "wait 20");
        assertEquals(Arrays.asList("§6Parkour", "§7Player: Steve", "§7Time: 00:00:00"),
                host.server.getPlayer("Steve").getScoreboard().getSidebar());
        // After 40 waits in the run the sidebar shows one second. Finishing straight after records
        // 00:00:02.
        type("goto Steve 3.5 64 4.5", "wait 40");
        assertEquals("§7Time: 00:00:01", host.server.getPlayer("Steve").getScoreboard().getSidebar().get(2));
        type("goto Steve 7.5 64 7.5");
        assertTrue(got("Steve", "You finished the parkour!") && got("Alex", "Steve set a new record: 00:00:02"));
        assertEquals("5.5 64.0 5.5", at());
        assertArrayEquals(new String[] {"§6[VoidParkour] ", "§aSteve", "§7Best time", "§b00:00:02"}, sign());
        assertTrue(file("arenas.yml").contains("user: Steve") && file("arenas.yml").contains("time: 2"));
        type("goto Steve 3.5 64 4.5", "wait 60", "goto Steve 7.5 64 7.5");
        assertTrue(got("Steve", "No new record this time."));
        assertTrue(file("arenas.yml").contains("time: 2"));
    }

    @Test
    void arenaWorksBeforeARestartAndEachRunIsTimedOnce() throws Exception {
        start();
        host.stop();
        Files.write(new File(dir, "plugins/VoidParkour/config.yml").toPath(),
                file("config.yml").replace("sbonjoin: true", "sbonjoin: false").getBytes());
        start();
        type(SETUP);
        type("block 7 64 7 WOOD_PLATE", "goto Steve 3.5 64 4.5", "wait 60", "goto Steve 7.5 64 7.5");
        assertTrue(got("Steve", "You finished the parkour!") && got("Steve", "Steve set a new record: 00:00:03"));
        // A faster second run must set a new record of 00:00:02, so the timer has to start over at
        // each entry.
        type("goto Steve 3.5 64 4.5", "wait 40", "goto Steve 7.5 64 7.5");
        assertTrue(got("Steve", "Steve set a new record: 00:00:02"), host.server.out.toString());
    }

    @Test
    void leaveEndsTheRunAndQuitEndsTheSidebar() throws Exception {
        arena();
        type("Steve: /apk leave");
        assertTrue(got("Steve", "You are not in a parkour."));
        // A leave mid-run should send Steve to sp and reset the shown time to zero.
        type("goto Steve 3.5 64 4.5", "wait 40", "Steve: /apk leave", "wait 20");
        assertEquals("5.5 64.0 5.5", at());
        assertEquals("§7Time: 00:00:00", host.server.getPlayer("Steve").getScoreboard().getSidebar().get(2));
        // Quitting while the sidebar is shown must log no [error] line.
        type("quit Steve", "wait 40");
        assertFalse(host.server.out.toString().contains("[error]"), host.server.out.toString());
    }
}
