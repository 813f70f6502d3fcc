/*
 * Checks the hub plugin: the kit given on join, rocket launches with their permission and
 * cooldown, the right-click items, keeping the rocket when dropped, block breaking, cancelled
 * player damage and the pressure-plate fling. Before each test a fresh host is started with Vault
 * and Steve is looked up; tests then type script lines through run.
 */
package me.neo.be;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HubTest {
    @TempDir
    File dir;
    Main host;
    Player p;

    @BeforeEach
    void start() throws Exception {
        host = Main.start(dir, null, true, new File("target/classes"));
        p = host.player("Steve");
    }

    void run(String... lines) {
        for (String l : lines) {
            host.type(l);
        }
    }

    /** Asserts that Steve rides one of the fireworks and that there are that many. */
    void launched(int fireworks) {
        assertEquals(EntityType.FIREWORK, p.getVehicle().getType());
        // Every firework in the world is counted, including the one Steve rides.
        int n = 0;
        for (Entity e : host.world.entities) {
            n += e.getType() == EntityType.FIREWORK ? 1 : 0;
        }
        assertEquals(fireworks, n);
    }

    @Test
    void joinClearsTheInventoryAndGivesRocketAndCompass() {
        // The dirt sits in slot 5; rejoining must empty that slot and put the rocket and compass
        // in slots 0 and 1.
        run("give Steve DIRT 1 5", "quit Steve", "join Steve");
        assertEquals("[1 x FIREWORK \"\u00a7bRocket\", 1 x COMPASS \"\u00a7bServer Selector\", null, null, null, null]",
                Arrays.toString(Arrays.copyOf(p.getInventory().getContents(), 6)));
    }

    @Test
    void rocketLaunchesThePlayerWithFiveMoreAndACooldown() {
        // Alex lacks rocket.command and is refused. Steve's launch makes six fireworks: the one he
        // rides plus five more.
        run("join Alex", "Alex: /rocket", "perm Steve rocket.command", "Steve: /rocket");
        launched(6);
        // After 99 ticks the cooldown still holds, and one more tick lets Steve launch again. The
        // first six fireworks are still present, so the count is 12.
        run("wait 99", "Steve: /rocket");
        launched(6);
        run("wait 1", "Steve: /rocket");
        launched(12);
        assertEquals(Arrays.asList("[Hub] Wait a moment before you launch again."), p.messages);
        assertEquals(Arrays.asList("[Hub] You do not have permission to do that."), host.server.getPlayer("Alex").messages);
    }

    @Test
    void rightClickLaunchesWithTheRocketAndRunsTheMenuWithTheCompass() {
        // Right-clicking with the rocket in slot 0 launches without the command. The host logs
        // that the item use was cancelled.
        run("perm Steve rocket.command", "rightclick Steve");
        launched(6);
        assertTrue(host.server.out.contains("use by Steve cancelled"));
        // Two cooldown replies come from the right-click and from /rocket. The compass in slot 1
        // then produces the host's unknown-command reply.
        run("rightclick Steve", "Steve: /rocket", "hold Steve 1", "rightclick Steve");
        launched(6);
        assertEquals(Arrays.asList("[Hub] Wait a moment before you launch again.", "[Hub] Wait a moment before you launch again.",
                "Unknown command. Type \"/help\" for help."), p.messages);
        assertEquals("1 x FIREWORK \"\u00a7bRocket\"", p.getInventory().getItem(0).toString());
    }

    @Test
    void droppingTheRocketGivesItBack() {
        // Dropping the held rocket must leave it in slot 0 and leave no item entity in the world.
        run("drop Steve");
        assertEquals("1 x FIREWORK \"\u00a7bRocket\"", p.getInventory().getItem(0).toString());
        assertTrue(host.world.entities.isEmpty());
    }

    @Test
    void breakingNeedsHubManageAndPlayersTakeNoDamage() {
        // Without hub.manage the stone survives and Steve gets the permission message. Hurting
        // Steve is cancelled.
        run("block 1 63 1 STONE", "break Steve 1 63 1", "hurt Steve", "spawn ZOMBIE 2 64 2");
        assertEquals(Material.STONE, host.world.getBlockAt(1, 63, 1).getType());
        assertEquals(Arrays.asList("[Hub] You do not have permission to do that."), p.messages);
        // The zombie, the only entity, can still be hurt. With hub.manage granted, the same break
        // removes the stone.
        run("hurt " + host.world.entities.get(0).getEntityId(), "perm Steve hub.manage", "break Steve 1 63 1");
        assertEquals(Material.AIR, host.world.getBlockAt(1, 63, 1).getType());
        assertEquals(20, p.getHealth());
        assertTrue(host.server.out.contains("damage to Steve cancelled"));
        assertTrue(host.server.out.stream().anyMatch(l -> l.matches("ZOMBIE \\d+ is hurt")), host.server.out.toString());
    }

    @Test
    void aStonePlateOnRedstoneFlingsThePlayer() {
        // A stone plate over plain stone gives no push. Over a redstone block, moving onto the
        // plate at 64.2 triggers it again and sets the velocity to 4 up and 6 along z.
        run("block 5 64 5 STONE_PLATE", "block 5 63 5 STONE", "goto Steve 5.5 64 5.5");
        assertEquals("0.0,0.0,0.0", p.getVelocity().toString());
        run("block 5 63 5 REDSTONE_BLOCK", "goto Steve 5.5 64.2 5.5");
        assertEquals("-0.0,4.0,6.0", p.getVelocity().toString());
    }
}
