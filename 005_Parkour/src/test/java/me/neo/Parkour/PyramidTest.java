/*
 * Tests the pyramid mode of the Parkour plugin through /pp commands, pyramid join signs, the arena
 * shop and full runs. The host is started lazily by type(), and checks read the whole output list
 * with contains or endsWith, so the order of printed lines matters. To restart, a test stops the
 * host, edits a plugin file and sets host to null, so the next type() starts a new host in the
 * same folder. There is no shared after-test error check; one test checks for "[error]" itself.
 */
package me.neo.Parkour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PyramidTest {
    @TempDir
    File dir;
    /**
     * Stays null until the first type() call.
     */
    Main host;

    /** An arena "pyr" at spawn with the lobby at 10 64 10, its gold block, break type and join sign. */
    static final String SETUP = "perm Steve pp.setup\nperm Steve pyramid.setup\nSteve: /pp create pyr\ngoto Steve 10 64 10\n"
            + "Steve: /pp setlobby\nblock 3 64 3 GOLD_BLOCK\nlook Steve 3 64 3\nSteve: /pp setblock pyr\n"
            + "Steve: /pp setcondition pyr break\nwrite Steve 5 65 5 [pyramid]|pyr|join|5\nmoney Steve 100\n";
    /**
     * Opens the shop from the sign and accepts in slot 1; from 100 this leaves 95.
     */
    static final String BUY = "rightclick Steve 5 65 5\nclick Steve 1 LEFT\n";
    /**
     * The 3 DIRT let later checks see the player's own inventory restored; the wait lets the arena
     * items arrive.
     */
    static final String JOIN = "give Steve DIRT 3\nrightclick Steve 5 65 5\nwait 10\n";

    void type(String lines) throws Exception {
        // Starting lazily lets a test restart the host just by setting host to null.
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

    String sign(int x) {
        // Colors are stripped so the checks compare plain text; these signs sit at y 65.
        return ChatColor.stripColor(String.join("|", ((Sign) host.world.getBlockAt(x, 65, 5).getState()).getLines()));
    }

    @Test
    void setupCommands() throws Exception {
        // The output checked below lists these commands' replies in this same order. "fly" is
        // refused because only normal and break are accepted.
        type("console: pp\nSteve: /pp create pyr\nperm Steve pp.setup\nSteve: /pp create pyr\nSteve: /pp create pyr\n"
                + "Steve: /pp setlobby\nblock 3 64 3 GOLD_BLOCK\nlook Steve 3 64 3\nSteve: /pp setblock pyr\n"
                + "Steve: /pp setcondition pyr fly\nSteve: /pp setcondition pyr normal\nSteve: /pp admin\nSteve: /pp");
        String yml = new String(Files.readAllBytes(new File(dir, "plugins/Parkour/pparenas.yml").toPath()));
        // setblock stores both the block's location and its material.
        assertTrue(yml.contains("blocktohold:\n      world: world\n      x: 3.0") && yml.contains("blocktogive: GOLD_BLOCK"), yml);
        type("Steve: /pp delete nope\nSteve: /pp remove pyr");
        assertFalse(new String(Files.readAllBytes(new File(dir, "plugins/Parkour/pparenas.yml").toPath())).contains("pyr"));
        assertTrue(out().contains("[console] [Pyramid] Players only!\n[Steve] [Pyramid] You do not have permission.\n"
                + "[Steve] [Pyramid] Arena pyr created.\n[Steve] [Pyramid] Arena pyr already exists.\n"
                + "[Steve] [Pyramid] Pyramid lobby set in world world.\n[Steve] [Pyramid] Block to steal set: GOLD_BLOCK.\n"
                + "[Steve] Only normal or break count\n[Steve] [Pyramid] Arena pyr is now of type normal.\n"
                + "[Steve] [Pyramid] You do not have permission.\n[Steve] Pyramid Plunder\n[Steve] /pp leave - leave the arena\n"
                + "[Steve] Pyramid Plunder admin\n[Steve] /pp create <arena> - create an arena here"), out());
        assertTrue(out().endsWith("[Steve] [Pyramid] That arena does not exist.\n[Steve] [Pyramid] Arena pyr removed."), out());
    }

    @Test
    void signsAndAddsignMakePyramidJoinSigns() throws Exception {
        type("perm Steve pp.setup\nperm Steve pyramid.setup\nSteve: /pp create pyr\nwrite Steve 5 65 5 [pyramid]|pyr|join|5\n"
                + "block 3 64 3 GOLD_BLOCK\nlook Steve 3 64 3\nSteve: /pp setblock pyr\nwrite Steve 5 65 5 [pyramid]|pyr|join|5\n"
                + "Steve: /pp setcondition pyr break\nwrite Steve 5 65 5 [pyramid]|pyr|join|5\n"
                + "write Steve 6 65 5 a|b|c|7\nlook Steve 6 65 5\nSteve: /pp addsign pyr x");
        // Each failed sign write names the next missing step: the block, then the condition.
        assertTrue(out().endsWith("[Steve] [Pyramid] The pyramid block is missing.\n[Steve] [Pyramid] Block to steal set: GOLD_BLOCK.\n"
                + "[Steve] [Pyramid] Set the arena type first with /pp setcondition.\n"
                + "[Steve] [Pyramid] Arena pyr is now of type break.\n[Steve] [Pyramid] Join sign for pyr created."), out());
        // The third sign line shows the arena's condition and the fourth its price.
        assertEquals("[Pyramid] |pyr|break|$5", sign(5));
        // addsign writes the pyramid prefix and lines, so the sign is read as a pyramid sign
        assertEquals("[Pyramid] |pyr|break|$7", sign(6));
        type("rightclick Steve 6 65 5");
        // The sign made by addsign joins like any other pyramid sign, so it fails here only
        // because no lobby is set.
        assertTrue(out().endsWith("[Steve] [Pyramid] No pyramid lobby is set."), out());
    }

    @Test
    void shopThenJoinWithoutSidebarTask() throws Exception {
        type(SETUP + BUY);
        assertTrue(out().endsWith("[Steve] Welcome to the Pyramid Plunder Arena Shop\n[Steve] [Pyramid] You bought arena pyr."));
        assertEquals(95, host.economy.getBalance("Steve"), 0);
        // The bought pyramid arena is recorded in a separate pparenas list in stats.yml.
        assertTrue(new String(Files.readAllBytes(new File(dir, "plugins/Parkour/stats.yml").toPath())).contains("pparenas:\n  - pyr"));
        type("give Steve DIRT 3\nrightclick Steve 5 65 5\nshow Steve");
        // Right after joining, the player is at the spawn centre with an empty inventory; the
        // arena items come later.
        assertTrue(out().endsWith("[Steve] [Pyramid] You joined pyr. Steal the block and get out!\n"
                + "Steve at world 0.5,64.0,0.5, SURVIVAL, level 0, velocity 0.0,0.0,0.0, balance 95.0, riding nothing, "
                + "holding slot 0\ninventory:\nhidden: [], last title: null"), out());
        type("wait 60\nshow Steve");
        assertTrue(out().contains("inventory: [0] 1 x SLIME_BALL \"§aToggle players\" [1] 1 x GOLD_PICKAXE \"Gold Pickaxe\" "
                + "[8] 1 x BED \"§cLeave arena\""), out());
        // the pyramid run starts no parkour sidebar task, which threw every second
        assertFalse(out().contains("[error]"), out());
    }

    @Test
    void signJoinsWhenCostIsOff() throws Exception {
        type(SETUP);
        host.stop();
        File f = new File(dir, "plugins/Parkour/pyramidconfig.yml");
        // Turns off the cost, so joining needs no purchase.
        Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath())).replace("usecost: true", "usecost: false").getBytes());
        host = null;
        type("wait 120\n" + JOIN);
        assertTrue(out().endsWith("[Steve] [Pyramid] You joined pyr. Steal the block and get out!"), out());
        // joining again keeps the inventory of the first join
        type("rightclick Steve 5 65 5\nwait 10\nSteve: /pp leave");
        // The DIRT from the first JOIN is still the player's own item after leaving.
        assertEquals("3 x DIRT", host.server.getPlayer("Steve").getInventory().getItem(0).toString());
    }

    @Test
    void runStealCheckpointFailAndWin() throws Exception {
        type(SETUP + BUY);
        host.stop();
        File f = new File(dir, "plugins/Parkour/pparenas.yml");
        Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()))
                .replace("    commandslist:", "    commands:\n    - say %player% plundered\n    commandslist:").getBytes());
        host = null;
        // After the restart the gold block and sign are placed again. Sand, an iron checkpoint
        // plate, lava and a gold exit plate are added. The player walks onto the exit before
        // holding the block, then breaks the sand and twice breaks the gold block.
        type("wait 120\nperm Steve pyramid.setup\nblock 3 64 3 GOLD_BLOCK\nwrite Steve 5 65 5 [pyramid]|pyr|join|5\n" + JOIN + "block 4 64 0 SAND\nblock 1 64 5 IRON_PLATE\nblock 4 64 5 STATIONARY_LAVA\n"
                + "block 2 64 7 GOLD_PLATE\ngoto Steve 0.5 64 0.5\ngoto Steve 2.5 64 7.5\ngoto Steve 0.5 64 0.5\n"
                + "break Steve 4 64 0\nbreak Steve 3 64 3\nbreak Steve 3 64 3\nentities\nshow Steve");
        // The exit plate without the block prints "missing"; the second break finds the block
        // already held.
        assertTrue(out().contains("[Steve] [Pyramid] The pyramid block is missing.\n[Steve] [Pyramid] You already hold the block.\n#"), out());
        // Splitting leaves three parts, so two mummies target Steve.
        assertEquals(3, out().split("ZOMBIE at .*, name §cMummy, health 20.0/20.0, target Steve").length, out());
        // Breaking the sand during a run leaves it in place.
        assertEquals("SAND", host.world.getBlockAt(4, 64, 0).getType().name());
        assertTrue(out().contains("[2] 1 x GOLD_BLOCK"), out());
        type("goto Steve 1.5 64 5.5\ngoto Steve 4.5 64 5.5\nshow Steve\ngoto Steve 2.5 64 7.5\nshow Steve\nentities\nwait 10");
        assertTrue(out().contains("[Steve] [Pyramid] Checkpoint reached.\n[Steve] [Pyramid] Back to your checkpoint.\n"
                + "Steve at world 1.5,64.0,5.5"), out());
        // The exit plate with the block shows a title and sends the player to the lobby with their
        // own inventory, then runs the win command.
        assertTrue(out().endsWith("[Steve] title: Pyramid plundered! | You got away with the treasure\nSteve at world 10.0,64.0,10.0, "
                + "SURVIVAL, level 0, velocity 0.0,0.0,0.0, balance 0.0, riding nothing, holding slot 0\ninventory: [0] 3 x DIRT\n"
                + "hidden: [], last title: Pyramid plundered! | You got away with the treasure\nconsole runs: say Steve plundered"),
                out());
    }

    @Test
    void deathSendsToStartOnlyAndCreaturesGo() throws Exception {
        type(SETUP + BUY + JOIN + "break Steve 3 64 3\ngoto Steve 1.5 64 2.5");
        // Removes one of the two mummies, so one is left for the death to clear.
        type("forget " + host.world.entities.get(0).getEntityId());
        assertEquals(1, host.world.entities.size());
        type("die Steve\nshow Steve\nwait 10\nshow Steve");
        // Death sends the player to the start without the arena items; they return after the wait.
        assertTrue(out().endsWith("[Steve] [Pyramid] Back to the start.\nSteve at world 0.5,64.0,0.5, SURVIVAL, level 0, "
                + "velocity 0.0,0.0,0.0, balance 95.0, riding nothing, holding slot 0\ninventory:\nhidden: [], last title: null"
                + "\nSteve at world 0.5,64.0,0.5, SURVIVAL, level 0, velocity 0.0,0.0,0.0, balance 95.0, riding nothing, "
                + "holding slot 0\ninventory: [0] 1 x SLIME_BALL \"§aToggle players\" [1] 1 x GOLD_PICKAXE \"Gold Pickaxe\" "
                + "[8] 1 x BED \"§cLeave arena\"\nhidden: [], last title: null"), out());
        assertTrue(host.world.entities.isEmpty());
        // the fall does not join again, which kept the arena items aside as the player's own
        type("Steve: /pp leave\nshow Steve");
        // After the fall the player has joined only once, and leaving gives back the DIRT.
        assertTrue(out().contains("inventory: [0] 3 x DIRT\n") && out().split("You joined").length == 2, out());
    }

    @Test
    void leaveGivesLobbyAndOwnInventory() throws Exception {
        type(SETUP + BUY + JOIN + "Steve: /pp quit\nshow Steve\nSteve: /pp leave");
        // Quit leaves the arena and sends the player to the lobby in adventure mode; a second
        // leave finds no arena.
        assertTrue(out().endsWith("[Steve] [Pyramid] You left pyr.\nSteve at world 10.0,64.0,10.0, ADVENTURE, level 0, "
                + "velocity 0.0,0.0,0.0, balance 95.0, riding nothing, holding slot 0\ninventory: [0] 3 x DIRT\n"
                + "hidden: [], last title: null\n[Steve] [Pyramid] You are not in a pyramid arena."), out());
    }
}
