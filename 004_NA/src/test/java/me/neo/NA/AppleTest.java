/*
 * Checks that enabling the plugin registers one shaped recipe that makes GOLDEN_APPLE:1 from eight
 * gold blocks around an apple, as the host's recipes listing prints it.
 */
package me.neo.NA;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppleTest {
    @TempDir
    File dir;

    @Test
    void enableAddsTheNotchAppleRecipe() throws Exception {
        Main host = Main.start(dir, null, true, new File("target/classes"));
        host.type("recipes");
        assertTrue(host.server.out.contains("recipe 1 x GOLDEN_APPLE:1 from ###/#%#/### {#=GOLD_BLOCK, %=APPLE}"),
                host.server.out.toString());
    }
}
