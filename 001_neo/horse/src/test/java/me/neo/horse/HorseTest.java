/*
 * Tests the /horse command: its per-type spawn permissions, the prompts for each missing or bad
 * argument, the tamed mounts it spawns, and kill and killall removing only mounts the plugin
 * spawned. The says helper types a chat line and checks the newest reply. The world helper lists
 * every entity through the host's entities command and strips ids, the world name and full health
 * from each line.
 */
package me.neo.horse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HorseTest {
    @TempDir
    File dir;
    Main host;

    @BeforeEach
    void start() throws Exception {
        host = Main.start(dir, null, true, new File("target/classes"));
    }

    void run(String... lines) {
        for (String l : lines) {
            host.type(l);
        }
    }

    void says(String line, String start) {
        // m is read again after the line runs, so the check works only if this is Steve's live
        // message list; it fails when no new message arrives.
        List<String> m = host.player("Steve").messages;
        int n = m.size();
        host.type("Steve: " + line);
        assertTrue(m.size() > n && m.get(m.size() - 1).startsWith(start), line + ": " + m);
    }

    /** The world's entities as the launcher's "entities" line describes them, without ids; mounts must be adult. */
    String world() {
        StringBuilder b = new StringBuilder();
        for (Entity e : host.world.entities) {
            // Every entity is cast to AbstractHorse, so a world holding anything else throws here.
            // A tamed mount must also be an adult.
            assertTrue(((AbstractHorse) e).isAdult() || !((AbstractHorse) e).isTamed());
        }
        // Only the lines printed after this point belong to this entities command.
        int n = host.server.out.size();
        host.type("entities");
        for (String l : host.server.out.subList(n, host.server.out.size())) {
            b.append(l.replaceAll("#\\d+ | at world|, health 20.0/20.0", "")).append('\n');
        }
        return b.toString();
    }

    int id(int i) {
        // The index follows the order of host.world.entities, which in the kill test matches spawn
        // order.
        return host.world.entities.get(i).getEntityId();
    }

    @Test
    void spawnsATamedHorseWithColourStyleJumpAndSpeed() {
        // Without horsespawn.horse the command is refused. Bare /horse and /horse spawn ask for a
        // type, and an unknown type such as cow prints the usage and logs the player's line.
        says("/horse spawn horse white none 1 1", "[Horse] You do not have permission");
        run("perm Steve horsespawn.horse");
        says("/horse", "[Horse] Choose a type");
        says("/horse spawn", "[Horse] Choose a type");
        says("/horse spawn cow", "[Horse] Use /horse spawn");
        assertTrue(host.server.out.contains("[Steve] Must choose horse cow alien something!"));
        // Each missing or bad argument gets its own reply: no colour lists the colours, a bad
        // colour such as pink lists them again, a bad style lists the styles, and a non-number
        // jump or speed gets the jump-and-speed reply.
        says("/horse spawn horse", "[Horse] Colours");
        says("/horse spawn horse white", "[Horse] Styles");
        says("/horse spawn horse white none", "[Horse] Use /horse spawn");
        says("/horse spawn horse white none 1", "[Horse] Use /horse spawn");
        says("/horse spawn horse pink none 1 1", "[Horse] Colours");
        says("/horse spawn horse white spots 1 1", "[Horse] Styles");
        says("/horse spawn horse white none x 1", "[Horse] Jump and speed");
        says("/horse spawn horse white none 1 y", "[Horse] Jump and speed");
        // The horse appears where Steve stands, owned and tamed, with the given jump, speed,
        // colour and style.
        run("goto Steve 3 64 4", "Steve: /horse spawn horse dark_brown black_dots 0.9 0.3");
        assertEquals("HORSE 3.0,64.0,4.0, owner Steve, tamed true, jump 0.9, speed 0.3, colour DARK_BROWN, style BLACK_DOTS\n", world());
    }

    @Test
    void spawnsTamedZombieAndSkeletonHorses() {
        // Zombie and skeleton horses each need their own permission. They take only jump and
        // speed, with no colour or style.
        says("/horse spawn zombie 1 2", "[Horse] You do not have permission");
        says("/horse spawn skeleton 1 2", "[Horse] You do not have permission");
        run("perm Steve horsespawn.zombie", "perm Steve horsespawn.skeleton");
        for (String t : new String[] {"zombie", "skeleton"}) {
            says("/horse spawn " + t, "[Horse] Use /horse spawn");
            says("/horse spawn " + t + " x", "[Horse] Jump and speed");
            says("/horse spawn " + t + " 1", "[Horse] Use /horse spawn");
            says("/horse spawn " + t + " 1 y", "[Horse] Jump and speed");
        }
        // Speed 4.0 is kept as given.
        run("Steve: /horse spawn zombie 1 0.2", "Steve: /horse spawn skeleton 0.5 4");
        assertEquals("ZOMBIE_HORSE 0.5,64.0,0.5, owner Steve, tamed true, jump 1.0, speed 0.2\n"
                + "SKELETON_HORSE 0.5,64.0,0.5, owner Steve, tamed true, jump 0.5, speed 4.0\n", world());
    }

    @Test
    void killallRemovesEveryMountSpawnedSinceEnable() {
        says("/horse killall", "[Horse] You do not have permission");
        // The HORSE spawned through the host, not by the plugin, survives killall; the three
        // plugin mounts are removed.
        run("op Steve", "spawn HORSE 9 64 9", "Steve: /horse spawn horse gray none 1 1", "Steve: /horse spawn zombie 1 1",
                "Steve: /horse spawn skeleton 1 1", "Steve: /horse killall");
        assertEquals("HORSE 9.0,64.0,9.0, owner none, tamed false, jump 0.7, speed 0.0, colour BROWN, style NONE\n", world());
    }

    @Test
    void killRemovesOnlyTheRiddenSpawnedMount() {
        says("/horse kill", "[Horse] You do not have permission");
        // /horse kill while not riding removes nothing. Riding the host's horse, id(0), removes
        // nothing either. Riding the second zombie, id(2), removes it, while the first zombie
        // stays.
        run("op Steve", "spawn HORSE 9 64 9", "Steve: /horse spawn zombie 1 1", "Steve: /horse spawn zombie 2 2", "Steve: /horse kill");
        run("ride Steve " + id(0), "Steve: /horse kill", "dismount Steve");
        run("ride Steve " + id(2), "Steve: /horse kill");
        assertEquals("HORSE 9.0,64.0,9.0, owner none, tamed false, jump 0.7, speed 0.0, colour BROWN, style NONE\n"
                + "ZOMBIE_HORSE 0.5,64.0,0.5, owner Steve, tamed true, jump 1.0, speed 1.0\n", world());
        assertTrue(host.server.out.stream().noneMatch(l -> l.startsWith("[error]")), host.server.out.toString());
    }
}
