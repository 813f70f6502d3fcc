/*
 * Runs the Parkour plugin end to end on a scripted server host that is started fresh in a
 * temporary folder before each test. Each test types player and console script lines and then
 * checks three things: the chat and console text those lines print, the YAML files the plugin
 * writes under plugins/Parkour, and the state of signs and players. see() captures only the output
 * printed since it was called. restart() stops the host, edits a plugin file and starts a new
 * host, so a test can load hand-edited data. noErrors() runs after every test and fails it if any
 * output line holds "[error]".
 */
package me.neo.Parkour;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParkourTest {
    /**
     * A new folder for each test, used as the server root, so every test starts with no plugin
     * files.
     */
    @TempDir
    File dir;
    /**
     * Replaced by start() before each test and again by each restart().
     */
    Main host;

    /** Types the lines; what they print must hold every expected text. */
    String see(String lines, String... expect) {
        // The output size is noted before typing, so the slice from n holds only new lines; with
        // 40 lines already there and 3 added, subList(40, 43) is checked.
        int n = host.server.out.size();
        // Each line of a multi-line script is typed as its own command, in order.
        for (String l : lines.split("\n")) {
            host.type(l);
        }
        String got = String.join("\n", host.server.out.subList(n, host.server.out.size()));
        for (String e : expect) {
            // The failure message shows the script and what it printed.
            assertTrue(got.contains(e), lines + " -> " + got);
        }
        return got;
    }

    String file(String name) throws Exception {
        // The path is relative to the test's server root, so it reads the file the running plugin
        // wrote.
        return new String(Files.readAllBytes(new File(dir, "plugins/Parkour/" + name).toPath()));
    }

    String sign(int x) {
        // The sign's four lines are joined with "|", so a blank sign reads "|||", as the joinSigns
        // test expects.
        return String.join("|", ((Sign) host.world.getBlockAt(x, 64, 5).getState()).getLines());
    }

    /** Arena "jump" at spawn, lobby at 0 64 100, command tile at 10 64 10, join sign at 5 64 5 bought and used. */
    void joined() {
        // This script grants setup, puts 3 STONE in slot 2 so their return can be checked, and
        // creates the arena at spawn. It sets the lobby at 0 64 100 and the command tile at 10 64
        // 10, then writes a free join sign. The first right-click opens the shop, slot 1 accepts,
        // and the second right-click joins.
        see("perm Steve parkour.setup\ngive Steve STONE 3 2\nSteve: /pk create jump\ngoto Steve 0 64 100\nSteve: /pk setlobby\n"
                + "goto Steve 10 64 10\nSteve: /pk setcommand jump\ngoto Steve 0 64 0\nwait 200\nwrite Steve 5 64 5 [parkour]|jump|join|0\n"
                + "rightclick Steve 5 64 5\nclick Steve 1 LEFT\nrightclick Steve 5 64 5", "[Steve] [Parkour] You joined jump.");
        // The shopSellsThenJoins test shows that arena items, adventure mode and the sidebar
        // arrive only after this wait.
        see("wait 10");
    }

    @BeforeEach
    void start() throws Exception {
        // Starts a new host rooted at dir and loads the plugin from the build's target/classes
        // folder.
        host = Main.start(dir, null, true, new File("target/classes"));
    }

    /** Stops the server, replaces text in one of the plugin's files, and starts it again. */
    void restart(String yml, String from, String to) throws Exception {
        // The host is stopped before the file is written, and the next start reads the edited
        // file.
        host.stop();
        // String.replace changes every match and does nothing if from is absent, so a wrong from
        // silently leaves the file as it was.
        Files.write(new File(dir, "plugins/Parkour/" + yml).toPath(), file(yml).replace(from, to).getBytes());
        start();
    }

    @AfterEach
    void noErrors() {
        // Checks all output of the current host, including output from setup and scripted
        // restarts.
        assertFalse(String.join("\n", host.server.out).contains("[error]"), host.server.out.toString());
    }

    @Test
    void enableWritesFilesAndRegisters() throws Exception {
        assertTrue(host.server.out.contains("[Parkour] enabled"), host.server.out.toString());
        // Each of these eleven files must exist right after enable, before any command is typed.
        for (String f : "config stats arenas pyramidconfig horseconfig horsearenas horsesigns arenacommands pparenas universalconfig leaderboard"
                .split(" ")) {
            assertTrue(new File(dir, "plugins/Parkour/" + f + ".yml").exists(), f);
        }
        see("Steve: /pk", "[Steve] /pk leave - leave your arena");
        // The other modules' commands must be registered even though these tests do not use them
        // here.
        for (String c : new String[] {"/horserace", "/pp", "/universal test"}) {
            assertFalse(see("Steve: " + c).contains("Unknown command"), c);
        }
    }

    @Test
    void setupCommands() throws Exception {
        see("Steve: /pk create jump\nSteve: /pk admin", "[Steve] [Parkour] You do not have permission.");
        // The setup permission alone does not make help list the admin commands.
        assertFalse(see("perm Steve parkour.setup\nSteve: /pk help").contains("/pk create"));
        see("perm Steve parkour.help\nSteve: /parkour", "/pk arenas", "/pk create|remove <arena>");
        see("Steve: /pk create jump", "[Steve] [Parkour] Arena jump created.");
        see("Steve: /pk create jump", "[Steve] [Parkour] Arena jump already exists.");
        see("Steve: /pk setlobby", "[Steve] [Parkour] Parkour lobby set in world world.");
        see("Steve: /pk admin", "/pk setlobby - set the lobby here");
        // A new arena gets these default plates, time 0 and user Unknown, and its name is added to
        // arenaList.
        assertTrue(file("arenas.yml").contains("    winblock: GOLD_PLATE\n    checkpointblock: IRON_PLATE\n    time: 0\n    user: Unknown\n")
                && file("arenas.yml").contains("arenaList:\n- jump"), file("arenas.yml"));
        // delete and remove both remove an arena; the second call finds nothing to remove.
        see("Steve: /pk delete jump", "[Steve] [Parkour] Arena jump removed.");
        see("Steve: /pk remove jump", "[Steve] [Parkour] Arena jump does not exist.");
        assertFalse(file("arenas.yml").contains("jump"), file("arenas.yml"));
        see("console: pk", "[console] [Parkour] Players only.");
    }

    @Test
    void joinSigns() throws Exception {
        // Without permission the sign is refused and its text is wiped, as the next assert shows.
        see("Steve: /pk create jump\nwrite Steve 5 64 5 [parkour]|jump|join|10", "[Steve] [Parkour] You do not have permission.");
        assertEquals("|||", sign(5));
        see("perm Steve parkour.setup\nwrite Steve 5 64 5 [parkour]|nope|join|10", "[Steve] [Parkour] Arena nope does not exist.");
        see("Steve: /pk create jump\nwrite Steve 5 64 5 [parkour]|jump|join|10", "[Steve] [Parkour] Join sign created.");
        // The written sign gets the colored header and the price shown with a "$".
        assertEquals("§8[§3Parkour§8] |§bjump|§aClick to join|§b$10", sign(5));
        // a second sign keeps the arena's reward, stored without the "$"
        see("write Steve 7 64 5 [parkour]|jump|join|7");
        // The reward stays at the first sign's 10, even though the second sign asks for 7.
        assertTrue(file("arenas.yml").contains("reward: '10'"), file("arenas.yml"));
        // Without a price, addsign only prints its usage.
        see("block 6 64 5 WALL_SIGN\nlook Steve 6 64 5\nSteve: /pk addsign jump", "/pk addsign <arena> <price>");
        see("Steve: /pk addsign jump 7");
        assertEquals("§8[§3Parkour§8] |§bjump|§aClick to join|§b$7", sign(6));
    }

    @Test
    void shopSellsThenJoins() throws Exception {
        see("perm Steve parkour.setup\ngive Steve STONE 3 2\nSteve: /pk create jump\nwrite Steve 5 64 5 [parkour]|jump|join|10\n"
                + "rightclick Steve 5 64 5", "[Steve] [Parkour] No parkour lobby is set.");
        // With the lobby set, a price of 10 against a balance of 0 is refused.
        see("goto Steve 0 64 100\nSteve: /pk setlobby\nrightclick Steve 5 64 5", "[Steve] [Parkour] You cannot afford jump.");
        // The shop inventory puts Accept in slot 1 and Deny in slot 7.
        see("money Steve 50\nrightclick Steve 5 64 5\nshow Steve", "open \"§3Arena Shop\": [1] 1 x WOOL:13 \"§aAccept\"",
                "[7] 1 x WOOL:14 \"§cDeny\"");
        // Deny takes no money and closes the inventory.
        see("click Steve 7 LEFT\nshow Steve", "balance 50.0");
        assertNull(host.server.getPlayer("Steve").getOpenInventory());
        see("rightclick Steve 5 64 5\nclick Steve 1 LEFT", "[Steve] [Parkour] You bought jump.");
        // The bought arena is recorded in the player's list in stats.yml.
        assertTrue(file("stats.yml").contains("  arenas:\n  - jump"), file("stats.yml"));
        see("rightclick Steve 5 64 5", "[Steve] [Parkour] You joined jump.");
        // Right after joining, the player is at the spawn block's centre and still in survival
        // mode with an empty inventory. The balance has dropped by the price, from 50 to 40.
        see("show Steve", "at world 0.5,64.0,0.5, SURVIVAL", "balance 40.0", "inventory:\n");
        see("wait 10\nshow Steve", "ADVENTURE", "inventory: [0] 1 x SLIME_BALL \"§aToggle players\" [8] 1 x BED \"§cLeave arena\"\n",
                "sidebar: §3Parkour | §7Arena: §bjump | §7Time: §b00:00:00");
        // The sidebar timer counts whole seconds.
        see("wait 40\nshow Steve", "§7Time: §b00:00:02");
        // joining again while timed leaves one sidebar task counting
        see("rightclick Steve 5 64 5\nwait 40\nshow Steve", "§7Time: §b00:00:04");
    }

    @Test
    void shopTakesStatsPointsWhenCurrencyIsPoints() throws Exception {
        restart("config.yml", "currency: money", "currency: points");
        // Alex's 50 money does not count here, because the price is checked against stats points.
        see("perm Steve parkour.setup\nSteve: /pk create jump\nSteve: /pk setlobby\nwrite Steve 5 64 5 [parkour]|jump|join|10\n"
                + "write Steve 6 64 5 [parkour]|jump|join|0\nmoney Alex 50\nrightclick Alex 5 64 5", "[Alex] [Parkour] You cannot afford jump.");
        see("rightclick Alex 6 64 5\nclick Alex 1 LEFT", "[Alex] [Parkour] You bought jump.");
        // Buying from the free sign leaves points at 0 and records the arena.
        assertTrue(file("stats.yml").contains("  points: 0\n  arenas:\n  - jump"), file("stats.yml"));
    }

    @Test
    void runCheckpointsFailsTilesAndWin() throws Exception {
        see("perm Steve parkour.setup\nSteve: /pk create jump");
        // Adds a win command list right after the arena's icon key.
        restart("arenas.yml", "    icon: sign\n", "    icon: sign\n    commands:\n    - say %player% won\n");
        joined();
        // The first move after a restart only loads the arena's blocks.
        see("goto Steve 2 64 0\nblock 3 64 0 IRON_PLATE\ngoto Steve 3 64 0", "[Steve] [Parkour] Checkpoint saved.");
        // A second step inside the same checkpoint tile prints nothing.
        assertEquals("", see("goto Steve 3.5 64 0.7"));
        // Lava sends the player back to the saved checkpoint at its block corner, 3.0 64 0.0, not
        // its centre.
        see("block 4 64 0 STATIONARY_LAVA\ngoto Steve 4 64 0\nshow Steve", "[Steve] [Parkour] Back to your checkpoint.", "at world 3.0,64.0,0.0");
        assertTrue(file("stats.yml").contains("checkpoints: 1\n  fails: 1\n"), file("stats.yml"));
        assertTrue(file("arenacommands.yml").contains("give @p diamond 1"), file("arenacommands.yml"));
        // x 101, z 0 is not the tile at x 10, z 10
        assertEquals("", see("goto Steve 101 64 0"));
        see("goto Steve 10 64 10", "console runs: give Steve diamond 1", "console runs: give Steve emerald 1");
        // Moving within the command tile does not run its commands again.
        assertEquals("", see("goto Steve 10.5 64 10"));
        // The gold plate ends the run: the player goes to the lobby, returns to survival mode and
        // gets the STONE back.
        see("block 7 64 0 GOLD_PLATE\ngoto Steve 7 64 0\nshow Steve", "at world 0.0,64.0,100.0, SURVIVAL", "inventory: [2] 3 x STONE\n");
        // The arena's win command runs after a delay, with %player% replaced.
        see("wait 10", "console runs: say Steve won");
    }

    @Test
    void fallWithoutCheckpointOnlyGoesToStart() {
        joined();
        String got = see("block 4 64 0 STATIONARY_LAVA\ngoto Steve 4 64 0", "[Steve] [Parkour] Back to the start.");
        assertFalse(got.contains("joined"), got);
        // Falling does not restart the timer: it still reads 2 seconds.
        see("wait 40\nshow Steve", "at world 0.5,64.0,0.5", "§7Time: §b00:00:02");
        see("Steve: /pk leave\nshow Steve", "SURVIVAL", "inventory: [2] 3 x STONE\n");
    }

    @Test
    void recordsAreCheckedOnceAfterAFinish() throws Exception {
        // Alex is online so that the record broadcast reaches another player.
        see("join Alex");
        joined();
        see("block 6 64 5 WALL_SIGN\nlook Steve 6 64 5\nSteve: /pk addleader jump");
        // A new leaderboard sign shows the arena's stored best time of 0.
        assertEquals("§8[§3Parkour§8] |§3jump|§7Best time|§b00:00:00", sign(6));
        assertTrue(file("leaderboard.yml").contains("  jump:\n    loc:\n      world: world\n      x: 6.0"), file("leaderboard.yml"));
        see("block 7 64 0 GOLD_PLATE\nwait 40\ngoto Steve 7 64 0\nwait 20", "[Alex] [Parkour] Steve set a new record on jump: 00:00:03");
        assertEquals("§8[§3Parkour§8] |§3jump|§7Best time|§b00:00:03", sign(6));
        // The record stores the time in seconds and the holder's name.
        assertTrue(file("arenas.yml").contains("time: 3\n    user: Steve"), file("arenas.yml"));
        assertEquals("[]", host.server.getPlayer("Steve").getScoreboard().getSidebar().toString());
        // A second, slower run does not beat 3 seconds and announces no record.
        assertFalse(see("rightclick Steve 5 64 5\nwait 100\ngoto Steve 7 64 0\nwait 20").contains("record"));
        see("rightclick Steve 5 64 5\nwait 10\nSteve: /pk leave\nwait 60");
        // Leaving mid-run also empties the sidebar.
        assertEquals("[]", host.server.getPlayer("Steve").getScoreboard().getSidebar().toString());
    }

    @Test
    void leaveGivesBackInventory() {
        see("Steve: /pk leave", "[Steve] [Parkour] You are not in an arena.");
        joined();
        see("Steve: /pk quit\nshow Steve", "[Steve] [Parkour] You left jump.", "at world 0.0,64.0,100.0, SURVIVAL", "inventory: [2] 3 x STONE\n");
        // joining again while in the arena keeps the inventory and mode of the first join
        see("rightclick Steve 5 64 5\nwait 10\nrightclick Steve 5 64 5\nwait 10\nhold Steve 8\nrightclick Steve\nshow Steve",
                "[Steve] [Parkour] You left jump.", "SURVIVAL", "inventory: [2] 3 x STONE\n");
    }

    @Test
    void toggleHidesOthers() {
        see("join Alex");
        joined();
        // Hiding also covers Bob, who joins after the toggle.
        see("rightclick Steve\njoin Bob\nshow Steve", "[Steve] [Parkour] Players hidden.", "hidden: [Alex, Bob]");
        see("rightclick Steve\nshow Steve", "[Steve] [Parkour] Players shown.", "hidden: []");
        // Leaving shows hidden players again.
        see("rightclick Steve\nSteve: /pk leave\nshow Steve", "hidden: []");
    }

    @Test
    void runBlocksCommandsAndQuitFinishes() {
        joined();
        // /pp is blocked during a run and prints nothing, while /universal still works.
        assertEquals("", see("Steve: /pp"));
        see("Steve: /universal test", "[Steve] Item SLIME_BALL");
        // Quitting the server ends the run and restores the player's own state on return.
        see("quit Steve\njoin Steve\nshow Steve", "SURVIVAL", "inventory: [2] 3 x STONE\n");
        assertNotEquals("", see("Steve: /pp"));
        see("Steve: /pk leave", "You are not in an arena.");
    }

    @Test
    void arenasMenuAndGuititle() {
        // 16 characters are refused.
        see("Steve: /pk guititle abcdefghijklmnop", "[Steve] [Parkour] The title must be under 15 characters.");
        // & color codes are converted and underscores become spaces.
        see("Steve: /pk guititle &2My_Arenas", "[Steve] [Parkour] Menu title set to My Arenas.");
        joined();
        see("Steve: /pk arenas");
        // Inside an arena, /pk arenas opens no menu.
        assertNull(host.server.getPlayer("Steve").getOpenInventory());
        see("Steve: /pk leave\nSteve: /pk arenas\nshow Steve", "open \"§2My Arenas\": [0] 1 x SIGN \"§3jump\"");
    }

    @Test
    void joinWritesStatsAndReadsGuititle() throws Exception {
        see("join Steve");
        // A joining player gets zeroed stats and a default menu title.
        assertTrue(file("stats.yml").contains(":\n  wins: 0\n  checkpoints: 0\n  fails: 0\n  guititle: '&3Your Arenas'"), file("stats.yml"));
        // The menu title is read per player from stats.yml.
        restart("stats.yml", "&3Your Arenas", "&2Mine");
        see("Steve: /pk arenas\nshow Steve", "open \"§2Mine\":");
    }

    @Test
    void universalJump() {
        see("console: universal jump 1 1", "[console] Ingame only!");
        see("Steve: /universal jump 1 1", "[Steve] [Arena] You do not have permission.");
        see("perm Steve universal.jump\nSteve: /universal jump 1 1", "[Steve] [Parkour] You are not in an arena.");
        joined();
        // The velocity ends as upward 1.0, then forward 2.0 along z; the next line repeats this
        // with forward 1.5.
        see("Steve: /universal jump 2 1\nshow Steve", "1.0,2.0, balance");
        see("Steve: /universal jump 1.5 1\nshow Steve", "1.0,1.5, balance");
        // A single number prints the usage line.
        see("Steve: /universal jump 2", "[Steve] Usage: /universal jump <forward> <upward>");
    }

    @Test
    void parkourTimerCountsDownToItsEnd() {
        // The count sits in an array so the anonymous subclass can change it.
        int[] ends = {0};
        new ParkourTimer(2, host.server.getPluginManager().getPlugin("Parkour")) {
            void onRun() {
            }

            void onEnd() {
                ends[0]++;
            }
        }.start();
        see("wait 100");
        // onEnd fires exactly once, even after waiting well past the count of 2.
        assertEquals(1, ends[0]);
    }
}
