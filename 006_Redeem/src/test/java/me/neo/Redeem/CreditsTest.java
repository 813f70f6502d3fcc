/*
 * Tests the Redeem plugin's credits, which are saved in plugins/Redeem/config.yml under each
 * player's unique id. Each test starts a new host and ops Admin for the admin commands. Tests
 * drive commands, call the plugin class's static methods by reflection, and check skill levels
 * through ExperienceAPI. Any "[error]" in the output fails the test afterwards.
 */
package me.neo.Redeem;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.gmail.nossr50.api.ExperienceAPI;

class CreditsTest {
    @TempDir
    File dir;
    Main host;

    /**
     * Types one line and returns only the output it printed.
     */
    String see(String line, String... expect) {
        int n = host.server.out.size();
        host.type(line);
        String got = String.join("\n", host.server.out.subList(n, host.server.out.size()));
        for (String e : expect) {
            assertTrue(got.contains(e), line + " -> " + got);
        }
        return got;
    }

    String config() throws Exception {
        return new String(Files.readAllBytes(new File(dir, "plugins/Redeem/config.yml").toPath()));
    }

    @BeforeEach
    void start() throws Exception {
        host = Main.start(dir, null, true, new File("target/classes"));
        // As an operator, Admin passes the admin commands' permission checks.
        see("op Admin");
    }

    @AfterEach
    void noErrors() {
        assertFalse(String.join("\n", host.server.out).contains("[error]"), host.server.out.toString());
    }

    @Test
    void joinSeedsZeroAndGreetsABalanceLater() throws Exception {
        see("join Steve");
        // Joining saves a zero balance under the player's unique id.
        assertTrue(config().contains(host.server.getPlayer("Steve").getUniqueId() + ":\n  credits: 0"), config());
        // A zero balance brings no greeting.
        assertFalse(see("wait 100").contains("Welcome"));
        see("Admin: /addcredits Steve 5");
        see("quit Steve");
        see("join Steve");
        assertFalse(see("wait 99").contains("Welcome"));
        // The greeting comes after exactly 100 waited, not after 99.
        see("wait 1", "[Steve] [Redeem] Welcome back, you have 5 credits.", "[Steve] [Redeem] Use /redeem");
    }

    @Test
    void publicCallsWorkOnTheCreditsTheCommandsKeep() throws Exception {
        see("perm Steve rd.credits");
        see("Admin: /addcredits Steve 5");
        Class<?> credits = host.server.getPluginManager().getPlugin("Redeem").getClass();
        Object steve = host.server.getPlayer("Steve");
        // invoke(null) works only on static methods; the result is the 5 the command added.
        assertEquals(5, credits.getMethod("creditPlayer", org.bukkit.entity.Player.class).invoke(null, steve));
        credits.getMethod("addpoints", org.bukkit.entity.Player.class, int.class).invoke(null, steve, 3);
        see("Steve: /credits", "[Steve] [Redeem] You have 8 credits.");
        // The 8 credits after addpoints less 2 leaves 6, which the command sees and the file
        // saves.
        credits.getMethod("takepoints", org.bukkit.entity.Player.class, int.class).invoke(null, steve, 2);
        see("Steve: /credits", "[Steve] [Redeem] You have 6 credits.");
        assertTrue(config().contains(((org.bukkit.entity.Player) steve).getUniqueId() + ":\n  credits: 6"), config());
    }

    @Test
    void addcreditsAddsAndSaves() throws Exception {
        see("join Steve");
        see("Admin: /addcredits Steve 5", "[Admin] [Redeem] Gave Steve 5 credits.", "[Steve] [Redeem] You received 5 credits.");
        see("Admin: /addcredits Steve 2");
        assertTrue(config().contains("credits: 7"), config());
    }

    @Test
    void takecreditsTakesUpToTheBalance() throws Exception {
        see("join Steve");
        see("Admin: /addcredits Steve 5");
        see("Admin: /takecredits Steve 3", "[Admin] [Redeem] Took 3 credits from Steve.");
        // Only 2 are left, so taking 3 is refused and the balance stays at 2.
        see("Admin: /takecredits Steve 3", "Cannot take 3 credits");
        see("Admin: /takecredits Steve 2");
        assertTrue(config().contains("credits: 0"), config());
    }

    @Test
    void creditCommandsRefuseBadInput() {
        see("join Steve");
        for (String c : new String[] {"addcredits", "takecredits"}) {
            // Both commands share the same argument checks and messages.
            see("Admin: /" + c + " Steve", "Usage: /" + c + " <player>");
            see("Admin: /" + c + " Steve 1 2", "Too many arguments");
            see("Admin: /" + c + " Bob 1", "Bob is not online");
            see("Admin: /" + c + " Steve x", "must be a number");
            see("Admin: /" + c + " Steve 0", "must be above 0");
            see("Steve: /" + c + " Steve 1", "[Steve] [Redeem] You do not have permission");
        }
    }

    @Test
    void creditsShowsBalances() {
        see("perm Steve rd.credits");
        see("Admin: /addcredits Steve 4");
        see("Steve: /credits", "[Steve] [Redeem] You have 4 credits.");
        see("Steve: /credits Admin", "Admin has 0 credits.");
        see("Steve: /credits Bob", "Bob is not online");
        see("console: credits", "[console] [Redeem] Only players");
    }

    @Test
    void redeemTurnsCreditsIntoLevelsUpToTheCap() throws Exception {
        see("perm Miner rd.use");
        // 1001 credits allow checking both the balance limit and the cap.
        see("Admin: /addcredits Miner 1001");
        see("Miner: /redeem mining", "Usage: /redeem");
        see("Miner: /redeem magic 1", "not a skill");
        see("Miner: /redeem Mining 1002", "do not have 1002 credits");
        see("Miner: /redeem mining 0", "must be above 0");
        // Skill names are read without regard to case. 1001 levels would pass the cap, which the
        // next line shows is 1000.
        see("Miner: /redeem MINING 1001", "take MINING past its level cap");
        see("Miner: /redeem Mining 1000", "[Miner] [Redeem] Added 1000 levels to Mining.");
        assertEquals(1000, ExperienceAPI.getLevel(host.server.getPlayer("Miner"), "mining"));
        // The 1000 spent leave 1 credit, and one more level is still refused at the cap.
        assertTrue(config().contains("credits: 1"), config());
        see("Miner: /redeem mining 1", "past its level cap");
    }

    @Test
    void helpAndVersionList() {
        see("Steve: /rmhelp", "[Steve] /credits [player] - show credits", "[Steve] /takecredits");
        see("Steve: /rmversion", "[Steve] Redeem version 1.0");
    }
}
