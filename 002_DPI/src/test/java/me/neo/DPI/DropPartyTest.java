/*
 * Checks the vote-driven drop party: vote rewards and broadcasts, the vote count saved to config,
 * the party starting once votes reach the maximum, timed waves of give commands to joined players,
 * the /dp subcommands with their permissions, and the timed join message and broadcast. Tests
 * count matching output lines through n, and some stop and restart the host in the same folder to
 * prove that settings persist.
 */
package me.neo.DPI;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DropPartyTest {
    @TempDir
    File dir;
    Main host;

    Main start() throws Exception {
        // Stores the new host in the field, so n and type use the latest host after a restart.
        return host = Main.start(dir, null, true, new File("target/classes"));
    }

    long n(String s) {
        // Counts every output line so far that contains s, rather than requiring an exact match.
        return host.server.out.stream().filter(l -> l.contains(s)).count();
    }

    void type(String... lines) {
        for (String l : lines) {
            host.type(l);
        }
    }

    @Test
    void voteCountsRunsVotesAndAnnounces() throws Exception {
        start();
        // One vote runs the give and xp rewards for the voter. It tells Alex the time as two-digit
        // hour and minute, and shows 19 votes left out of a default of 20.
        type("join Alex", "vote steve topsite");
        assertEquals(1, n("console runs: give steve diamond 1"));
        assertEquals(1, n("console runs: xp 50 steve"));
        assertTrue(host.server.out.stream().anyMatch(l -> l.matches(
                "\\[Alex] \\[DropParty] Steve voted on Topsite at \\d\\d\\.\\d\\d! 19 votes left until the drop party\\.")));
        assertTrue(new String(Files.readAllBytes(new File(dir, "plugins/DropParty/config.yml").toPath())).contains("VoteCount: 1"));
    }

    @Test
    void votesReachingMaxStartThePartyAndPlayersJoin() throws Exception {
        start();
        // The maximum of 2 is set before the restart and must still hold when the host starts
        // again.
        type("op Steve", "Steve: /dp setmax 2");
        assertEquals(1, n("[Steve] [DropParty] Votes needed set to 2."));
        host.stop();
        start();
        type("perm Alex dp.use", "vote Bob a", "Alex: /dp");
        assertEquals(1, n("[Alex] [DropParty] No drop party is running."));
        // Bob's second vote reaches 2 and announces the start. Carl joins and then quits, and
        // Alex's second /dp gets the already-in reply.
        type("vote Bob b", "perm Carl dp.use", "Carl: /dp", "quit Carl", "Alex: /dp", "Alex: /dp", "wait 199");
        assertEquals(1, n("[Alex] [DropParty] The drop party starts in 10 seconds!"));
        assertEquals(1, n("[Alex] [DropParty] You joined the drop party."));
        assertEquals(1, n("[Alex] [DropParty] You are already in the drop party."));
        // Within 199 ticks no wave has run; the first comes at 200 ticks, the 10 seconds the
        // announcement gives.
        assertEquals(0, n("console runs: give Alex"));
        type("wait 1200");
        // waves at 0, 5 .. 55 seconds, each one of the commands
        assertEquals(12, n("console runs: give Alex "));
        // Bob's two gives are his two vote rewards; he never joined the party.
        assertEquals(2, n("console runs: give Bob "));
        assertEquals(1, n("[Bob] [DropParty] The drop party has ended."));
        type("Alex: /dp");
        assertEquals(2, n("[Alex] [DropParty] No drop party is running."));
    }

    @Test
    void manualStartUsesItsNumbers() throws Exception {
        start();
        // A non-number argument is rejected, and start 3 1 starts a party without any votes.
        type("op Steve", "Steve: /dp start x 1", "Steve: /dp start 3 1", "join Alex");
        assertEquals(1, n("[Steve] [DropParty] Please give whole numbers."));
        assertEquals(1, n("[Steve] [DropParty] Steve started a drop party."));
        type("perm Carl dp.use", "Carl: /dp", "quit Carl", "Steve: /dp", "wait 240");
        // After 240 ticks two waves have reached Steve, while Carl, who quit, gets none. One more
        // tick ends the party for both Steve and Alex.
        assertEquals(2, n("console runs: give Steve "));
        assertEquals(0, n("ended"));
        type("wait 1");
        assertEquals(2, n("The drop party has ended."));
        // an ended party's wave task stops with it
        type("Steve: /dp start 4 2", "Steve: /dp", "wait 261", "Steve: /dp start 2 1", "Steve: /dp", "wait 300");
        // Two of the five gives are from the first party and three from the two later ones, so
        // nothing more runs after a party has ended.
        assertEquals(5, n("console runs: give Steve "));
    }

    @Test
    void commandsAndPermissions() throws Exception {
        start();
        // Alex lacks dp.use and dp.manage, so both force and start are refused. His help lists /dp
        // info but not /dp force. Steve's force and fake each add a vote, so info then shows 18
        // left.
        type("console: dp", "Alex: /dp", "Alex: /dp force", "Alex: /dp start 1 1", "Alex: /dp help", "op Steve",
                "Steve: /dp force", "Steve: /dp fake", "Steve: /dp info", "Steve: /dp reload", "Steve: /dp version",
                "Steve: /dp help", "Steve: /dp time", "Steve: /dp interval", "Steve: /dp setmax",
                "Steve: /dp setmax 1");
        assertEquals(1, n("[console] [DropParty] Only players can use this command."));
        assertEquals(1, n("[Alex] [DropParty] You need the permission dp.use."));
        assertEquals(2, n("[Alex] [DropParty] You need the permission dp.manage."));
        assertEquals(1, n("[Alex] /dp info"));
        assertEquals(0, n("[Alex] /dp force"));
        assertEquals(1, n("[Steve] [DropParty] A vote was added. 19 votes left."));
        assertEquals(1, n("[Steve] [DropParty] A vote was added. 18 votes left."));
        assertEquals(1, n("[Steve] [DropParty] 18 votes left until the drop party."));
        assertEquals(1, n("[Steve] [DropParty] Config reloaded."));
        assertEquals(1, n("[Steve] [DropParty] DropParty version 1.0"));
        assertEquals(1, n("[Steve] /dp force"));
        assertEquals(1, n("[Steve] The total time"));
        assertEquals(1, n("[Steve] The interval"));
        assertEquals(1, n("[Steve] [DropParty] Please give whole numbers."));
        host.stop();
        // After the restart, one vote is enough to announce the party.
        start();
        type("vote Bob a");
        assertEquals(1, n("[Bob] [DropParty] The drop party starts in 10 seconds!"));
    }

    @Test
    void joinMessageAndBroadcast() throws Exception {
        start();
        // The welcome and the vote broadcast come 60 ticks after a join. The broadcast repeats
        // after 6000 more ticks, which is five minutes at 20 ticks per second.
        type("join Alex", "wait 59");
        assertEquals(0, n("[Alex] [DropParty] Welcome! 20 votes left"));
        type("wait 1");
        assertEquals(1, n("[Alex] [DropParty] Welcome! 20 votes left"));
        assertEquals(1, n("[Alex] [DropParty] Vote for the server! 20 votes left"));
        type("wait 6000");
        assertEquals(2, n("[Alex] [DropParty] Vote for the server! 20 votes left"));
    }
}
