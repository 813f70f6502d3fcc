/*
 * Tests the horse race mode: setup commands and join signs, race size limits, the countdown, win
 * detection with rewards and stats, and leaving or quitting. The type helper starts the host on
 * its first call and feeds it each newline-separated line. The race helper builds arenas, then
 * restarts the host so the arenas are read back from the plugin files. Assertions read chat and
 * title lines from the joined output, the count on a join sign, and the YAML files under
 * plugins/Parkour.
 */
package me.neo.Parkour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HorseRaceTest {
    @TempDir
    File dir;
    Main host;

    void type(String lines) throws Exception {
        // Starting on first use lets a test type setup lines such as a block before race is
        // called.
        if (host == null) {
            host = Main.start(dir, null, true, new File("target/classes"));
        }
        for (String l : lines.split("\n")) {
            host.type(l);
        }
    }

    String out() {
        return String.join("\n", host.server.out);
    }

    String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, "plugins/Parkour/" + name).toPath()));
    }

    String count() {
        // Sign line index 3, the fourth line, holds the join count, such as "1/4", with colours
        // stripped.
        return ChatColor.stripColor(((Sign) host.world.getBlockAt(5, 65, 5).getState()).getLine(3));
    }

    Player p(String name) {
        return host.server.getPlayer(name);
    }

    /** Arenas r, s, ... with starts at x 10, 12, 14, 16 and z 0, 20, ..., signs at 5 65 5, 7 65 5, ... and the lobby at 0 64 10, read after a restart. */
    void race(String... arenas) throws Exception {
        type("perm Steve horse.setup\ngoto Steve 0 64 10\nSteve: /horserace setlobby");
        for (int i = 0; i < arenas.length; i++) {
            for (int pos = 1; pos <= 4; pos++) {
                // For example, arena s (i = 1) at position 3 is set at x 8 + 6 = 14 and z 20.
                type("goto Steve " + (8 + 2 * pos) + " 64 " + 20 * i + "\nSteve: /horserace setpos " + arenas[i] + " " + pos);
            }
            type("write Steve " + (5 + 2 * i) + " 65 5 [horse]|" + arenas[i] + "|join");
        }
        host.stop();
        host = Main.start(dir, null, true, new File("target/classes"));
        type("wait 60");
    }

    @Test
    void setup() throws Exception {
        // The script runs through console refusal, the missing permission, help and version, and a
        // duplicate create. setpos on the missing arena s creates it, addsign while not looking at
        // a sign is refused, and a sign for the unknown arena x is rejected. A sign click before a
        // lobby exists is refused. Finally the script adds a sign to s twice, breaks it, deletes s
        // and removes it again.
        type("console: horserace\nSteve: /horserace create r\nperm Steve horse.setup\nperm Steve horse.help\nSteve: /horserace help\n"
                + "Steve: /horserace version\nSteve: /horserace create r\nSteve: /horserace create r\nSteve: /horserace setpos r 2\n"
                + "Steve: /horserace setpos s 1\nSteve: /horserace addsign s\nwrite Steve 5 65 5 [horse]|r|join\n"
                + "write Steve 7 65 5 [horse]|x|join\nrightclick Steve 5 65 5\nSteve: /horserace setlobby\nblock 6 65 5 WALL_SIGN\n"
                + "look Steve 6 65 5\nSteve: /horserace addsign s\nSteve: /horserace addsign s\nbreak Steve 6 65 5\n"
                + "Steve: /horserace delete s\nSteve: /horserace remove s");
        assertTrue(out().contains("[console] [Horse] Only players can use horse race commands.\n[Steve] [Horse] You do not have permission.\n"
                + "[Steve] /horserace leave - leave your race\n"), out());
        assertTrue(out().contains("[Steve] /horserace delete <arena> - remove an arena\n[Steve] =====[Version]=====\n"), out());
        assertTrue(out().endsWith("[Steve] [Horse] Horse arena r created.\n[Steve] [Horse] Horse arena r already exists.\n"
                + "[Steve] [Horse] Arena r: start position 2 set.\n[Steve] [Horse] Horse arena s created.\n[Steve] [Horse] Look at a wall sign.\n"
                + "[Steve] [Horse] Join sign created for r.\n[Steve] [Horse] Horse arena x does not exist.\n[Steve] [Horse] No horse lobby is set.\n"
                + "[Steve] [Horse] Horse lobby set in world world.\n[Steve] Max is 4\n[Steve] [Horse] Join sign created for s.\n"
                + "[Steve] [Horse] That arena already has a sign.\n[Steve] [Horse] Join sign for s removed.\n"
                + "[Steve] [Horse] Horse arena s removed.\n[Steve] [Horse] Horse arena s does not exist."), out());
        // Only r keeps a sign in horsesigns.yml.
        assertTrue(file("horsesigns.yml").contains("  r:\n    world: world\n    x: 5.0") && !file("horsesigns.yml").contains("  s:"));
        // delete removed the horse arena s
        assertTrue(file("horsearenas.yml").contains("arenaList:\n- r\n") && !file("horsearenas.yml").contains("  s:"), file("horsearenas.yml"));
        // a player without the setup permission cannot break a join sign
        type("break Dan 5 65 5");
        // Dan lacks horse.setup, so the join sign stays a WALL_SIGN.
        assertEquals(Material.WALL_SIGN, host.world.getBlockAt(5, 65, 5).getType());
    }

    @Test
    void join() throws Exception {
        race("r");
        // A second click by Steve does not count twice.
        type("rightclick Steve 5 65 5\nrightclick Steve 5 65 5");
        assertEquals("1/4", count());
        type("rightclick Alex 5 65 5\nrightclick Bob 5 65 5\nrightclick Carl 5 65 5\nrightclick Dan 5 65 5");
        // Positions follow join order: Steve takes start 1 at x 10 and Carl takes start 4 at x 16.
        // Dan, turned away, stays at his spawn x of 0.5.
        assertEquals(10, p("Steve").getLocation().getX());
        assertEquals(16, p("Carl").getLocation().getX());
        assertEquals(GameMode.ADVENTURE, p("Carl").getGameMode());
        assertEquals("4/4", count());
        assertTrue(out().contains("[Carl] [Horse] You joined the horse race r.\n[Dan] [Horse] That race is full."), out());
        assertEquals(0.5, p("Dan").getLocation().getX());
        // Dan, turned away, is not counted: Eve takes the place Alex leaves
        type("Alex: /horserace leave\nrightclick Eve 5 65 5");
        assertTrue(out().endsWith("[Eve] [Horse] You joined the horse race r."), out());
        assertEquals("4/4", count());
        // 600 ticks, the 30-second countdown, start the race, so a later click is refused.
        type("wait 600\nrightclick Fay 5 65 5");
        assertTrue(out().endsWith("[Fay] [Horse] That race has already started."), out());
    }

    @Test
    void countdown() throws Exception {
        race("r");
        // The second joiner starts the countdown at 30. After 21 ticks Steve's move to x 11 is
        // undone and he is put back at x 10.
        type("rightclick Steve 5 65 5\nrightclick Alex 5 65 5\nwait 21\ngoto Steve 11 64 0");
        assertEquals(10, p("Steve").getLocation().getX());
        type("Steve: /horserace leave\nwait 60");
        assertTrue(out().contains("[Steve] title: Race r | Starting in 30\n[Alex] title: Race r | Starting in 30\n"), out());
        // Alex saw 29 but never 28, so Steve leaving with only two players stops the countdown.
        assertTrue(out().contains("[Alex] title: Race r | Starting in 29") && !out().contains("Starting in 28"), out());
        assertTrue(out().contains("[Steve] [Horse] You left the horse race r."), out());
        type("rightclick Steve 5 65 5\nwait 600");
        assertTrue(out().contains("Starting in 1\n"), out());
        for (String n : new String[] {"Steve", "Alex"}) {
            Horse h = (Horse) p(n).getVehicle();
            // Each racer rides a tamed horse they own, with a saddle in slot 0.
            assertTrue(h.isTamed() && h.getOwner() == p(n) && h.getInventory().getItem(0).getType() == Material.SADDLE, n);
        }
        // Dismounting does not take effect, and both Steve's damage and his horse's damage are
        // cancelled.
        type("dismount Steve\nhurt Steve\nhurt " + p("Steve").getVehicle().getEntityId());
        assertTrue(p("Steve").getVehicle() instanceof Horse);
        assertTrue(out().endsWith("damage to Steve cancelled\ndamage to HORSE " + p("Steve").getVehicle().getEntityId() + " cancelled"), out());
    }

    @Test
    void win() throws Exception {
        race("r", "s");
        // Steve and Alex race in r and Bob and Carl race in s; Zed only joins the server. Concrete
        // at 30 63 0 lies on r's line, z 0, so Steve's move there wins r.
        type("rightclick Steve 5 65 5\nrightclick Alex 5 65 5\nrightclick Bob 7 65 5\nrightclick Carl 7 65 5\njoin Zed\nwait 600\n"
                + "block 30 63 0 CONCRETE\ngoto Steve 30 64 0");
        // only r's racers see the win; s races on and Zed is left alone
        assertTrue(out().contains("[Steve] title: Winner | Steve\n[Alex] title: Winner | Steve\n"), out());
        // Exactly two winner titles appear, one each for Steve and Alex.
        assertEquals(2, out().split("title: Winner", -1).length - 1, out());
        // the win and the reward commands count once
        assertEquals(1, out().split("console runs: give Steve diamond 1", -1).length - 1, out());
        assertTrue(out().contains("console runs: crate key Steve horse 1"), out());
        assertTrue(file("stats.yml").contains(p("Steve").getUniqueId() + ":\n  wins: 1\n"), file("stats.yml"));
        assertTrue(p("Bob").getVehicle() instanceof Horse && p("Carl").getVehicle() instanceof Horse);
        // The two entities left are Bob's and Carl's horses, so r's horses were removed.
        assertEquals(2, host.world.entities.size());
        // 100 ticks after the win, r's racers are at the lobby, z 10, in creative, while Bob is
        // still in adventure and Zed is untouched.
        type("wait 100\nSteve: /pk arenas");
        for (String n : new String[] {"Steve", "Alex"}) {
            assertEquals(10, p(n).getLocation().getZ());
            assertEquals(GameMode.CREATIVE, p(n).getGameMode());
        }
        assertEquals(GameMode.ADVENTURE, p("Bob").getGameMode());
        assertEquals(0.5, p("Zed").getLocation().getZ());
        assertEquals(GameMode.SURVIVAL, p("Zed").getGameMode());
        assertEquals("0/4", count());
        assertEquals("2/4", ChatColor.stripColor(((Sign) host.world.getBlockAt(7, 65, 5).getState()).getLine(3)));
        assertTrue(p("Steve").getOpenInventory() != null, "the arena menu opens after a won race");
        // an arena made since the start can be won too
        type("perm Steve horse.setup\ngoto Steve 10 64 40\nSteve: /horserace setpos t 1\nSteve: /horserace setpos t 2\nwrite Steve 9 65 5 [horse]|t|join\n"
                + "rightclick Steve 9 65 5\nrightclick Alex 9 65 5\nwait 600\nblock 30 63 40 CONCRETE\ngoto Steve 30 64 40");
        assertTrue(file("stats.yml").contains(p("Steve").getUniqueId() + ":\n  wins: 2\n"), out());
    }

    @Test
    void levelWin() throws Exception {
        // s has a standing sign, r no maxplayers, and the countdown shows levels
        type("block 7 65 5 SIGN_POST");
        race("r", "s");
        host.stop();
        // replaceFirst drops only the first maxplayers line, which belongs to r because race
        // writes r first.
        Files.write(new File(dir, "plugins/Parkour/horsearenas.yml").toPath(), file("horsearenas.yml").replaceFirst("    maxplayers: 4\n", "").getBytes());
        Files.write(new File(dir, "plugins/Parkour/horseconfig.yml").toPath(), file("horseconfig.yml").replace("type: title", "type: level").getBytes());
        host = Main.start(dir, null, true, new File("target/classes"));
        // Bob joins r alone; Steve and Alex join s and start it.
        type("wait 60\nrightclick Bob 5 65 5\nrightclick Steve 7 65 5\nrightclick Alex 7 65 5\nwait 600");
        // Even without maxplayers, r's sign still shows a maximum of 4.
        assertEquals("1/4", count());
        assertTrue(out().contains("[Steve] [Horse] You joined the horse race s."), out());
        // the win block two below the rider counts, with any countdown type
        type("block 30 62 20 CONCRETE\ngoto Steve 30 64 20");
        assertTrue(file("stats.yml").contains(p("Steve").getUniqueId() + ":\n  wins: 1\n"), file("stats.yml"));
    }

    @Test
    void leave() throws Exception {
        race("r");
        // Leaving while not in a race is refused. After both join, /horserace quit acts as leave:
        // Alex is told there are too few players and Steve is sent to the lobby at z 10.
        type("Steve: /horserace leave\nrightclick Steve 5 65 5\nrightclick Alex 5 65 5\nSteve: /horserace quit");
        assertTrue(out().contains("[Steve] [Horse] You are not in a horse race.\n"), out());
        assertTrue(out().endsWith("[Alex] [Horse] A player left, not enough players to start.\n[Steve] [Horse] You left the horse race r."), out());
        assertEquals(10, p("Steve").getLocation().getZ());
        assertEquals("1/4", count());
        // leaving, or quitting, a race lets the arena menu open again
        type("Steve: /pk arenas");
        assertTrue(p("Steve").getOpenInventory() != null);
        // A race starts with Steve and Alex. Alex leaving the server mid-race removes his horse,
        // so one horse remains and the sign shows 1/4.
        type("rightclick Steve 5 65 5\nwait 600\nquit Alex\nAlex: /pk arenas");
        assertTrue(p("Alex").getOpenInventory() != null);
        assertEquals(1, host.world.entities.size());
        assertEquals("1/4", count());
        // Steve's leave removes the last horse, empties the sign to 0/4 and sends him to the
        // lobby.
        type("Steve: /horserace leave");
        assertTrue(host.world.entities.isEmpty());
        assertEquals("0/4", count());
        assertEquals(10, p("Steve").getLocation().getZ());
    }
}
