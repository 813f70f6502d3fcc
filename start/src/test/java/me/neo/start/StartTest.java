/*
 * Builds every plugin module's jar and starts them all in one host. It expects an enabled line for
 * each of the fifteen plugins and a help topic for each listed command, so this also checks that
 * they load side by side.
 */
package me.neo.start;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    File dir;

    @Test
    void everyPluginEnablesFromItsJarWithItsCommands() throws Exception {
        List<File> jars = new ArrayList<>();
        // The path is relative to the working directory, so run from this module it lists the
        // sibling modules.
        for (File module : new File("..").listFiles()) {
            // The children of 001_neo are searched one by one. Every other folder is searched
            // itself.
            for (File m : module.getName().equals("001_neo") ? module.listFiles() : new File[] {module}) {
                File[] jar = new File(m, "target").listFiles((d, n) -> n.endsWith("-1.0.jar"));
                // The name test uses the outer folder, so 001_neo's children pass. A missing
                // target folder gives null, and a folder holding more than one matching jar is
                // skipped.
                if (module.getName().matches("0\\d\\d_.*") && jar != null && jar.length == 1) {
                    jars.add(jar[0]);
                }
            }
        }
        Main host = Main.start(dir, null, true, jars.toArray(new File[0]));
        for (String name : new String[] {"MT", "HorseSpawn", "Hub", "DropParty", "DragonPrefix", "NotchApple", "Parkour",
                "Redeem", "VoidParkour", "Cookie", "Leave", "Links", "Lottery", "MinecartBlock", "SBParkour"}) {
            assertTrue(host.server.out.contains("[" + name + "] enabled"), name + ": " + host.server.out);
        }
        for (String cmd : new String[] {"worth", "horse", "rocket", "dp", "dragon", "parkour", "pk", "horserace", "universal",
                "pyramidplunder", "pp", "addcredits", "takecredits", "credits", "redeem", "rmhelp", "rmversion", "apk", "cookie",
                "leave", "website", "map", "forum", "vote", "lottery", "sbparkour"}) {
            // The help map must hold a topic for each command, prefixed with a slash.
            assertNotNull(host.server.getHelpMap().getHelpTopic("/" + cmd), cmd);
        }
    }
}
