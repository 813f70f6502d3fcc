/*
 * Tests the Lottery plugin through a scripted host and the Vault economy. see types one line and
 * checks only the output it added. bank writes a lottery bank into bank.yml and restarts, so the
 * plugin reads it on enable. Every test starts a fresh host first and fails afterwards if any
 * [error] line was logged.
 */
package me.neo.lottery;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LotteryTest {
    @TempDir
    File dir;
    Main host;

    String see(String line, String... expect) {
        // The output size before typing marks where this line's output begins. Only the new lines
        // are joined and returned, so callers can also check what is absent.
        int n = host.server.out.size();
        host.type(line);
        String got = String.join("\n", host.server.out.subList(n, host.server.out.size()));
        for (String e : expect) {
            assertTrue(got.contains(e), line + " -> " + got);
        }
        return got;
    }

    String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, "plugins/Lottery/" + name).toPath()));
    }

    double balance(String name) {
        return host.economy.getBalance(name);
    }

    String buy() {
        // The ticket number is seven digits, and the captured group is returned so later checks
        // can match it exactly.
        Matcher m = Pattern.compile("You bought ticket (\\d{7})\\.").matcher(see("Steve: /lottery buy"));
        assertTrue(m.find());
        return m.group(1);
    }

    /** A lottery bank with that amount for the player, read over a restart. */
    void bank(String name, int amount) throws Exception {
        new File(dir, "plugins/Lottery").mkdirs();
        // The bank is keyed by the UUID made from the name with an OfflinePlayer: prefix. That is
        // the id the tests expect the host to give that player.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes("UTF-8"));
        Files.write(new File(dir, "plugins/Lottery/bank.yml").toPath(), ("Bank:\n  " + id + ":\n    amount: " + amount + "\n").getBytes());
        host.stop();
        start();
    }

    @BeforeEach
    void start() throws Exception {
        // bank also calls this, replacing host after its stop.
        host = Main.start(dir, null, true, new File("target/classes"));
    }

    @AfterEach
    void noErrors() {
        assertFalse(String.join("\n", host.server.out).contains("[error]"), host.server.out.toString());
    }

    @Test
    void buyPaysTheTicketPriceOnce() throws Exception {
        see("money Steve 250");
        String t = buy();
        // 250 down to 150 means the ticket costs 100.
        assertEquals(150, balance("Steve"));
        assertTrue(file("players.yml").contains("ticket: " + t) && file("tickets.yml").contains("'" + t + "':\n    name: Steve"));
        see("Steve: /lottery buy", "[Steve] [Lottery] You already have ticket " + t);
        see("money Bob 99");
        // Bob has 99, one short of the price. After money Bob 1 he has exactly 100 and ends at 0.
        see("Bob: /lottery buy", "[Bob] [Lottery] You cannot pay");
        see("money Bob 1");
        see("Bob: /lottery buy", "[Bob] [Lottery] You bought ticket");
        assertEquals(150, balance("Steve"));
        assertEquals(0, balance("Bob"));
        // bought counts tickets sold, one each for Steve and Bob.
        assertTrue(file("tickets.yml").contains("bought: 2"), file("tickets.yml"));
        // a lottery bank must be emptied first; once withdrawn to 0, the buy goes through
        bank("Carl", 500);
        see("money Carl 100");
        see("Carl: /lottery buy", "[Carl] [Lottery] Empty your lottery bank first");
        see("Carl: /lottery withdraw 500", "[Carl] [Lottery] 500 withdrawn, 0 left");
        see("Carl: /lottery buy", "[Carl] [Lottery] You bought ticket");
        // Carl has 100, withdraws 500 and pays 100 for the ticket, so he ends at 500.
        assertEquals(500, balance("Carl"));
    }

    @Test
    void checkShowsTheTicket() {
        see("Steve: /lottery check", "[Steve] [Lottery] You have no ticket.");
        see("money Steve 100");
        // buy() runs while the argument is built, before see types the check, so the expected
        // ticket is already known.
        see("Steve: /lottery check", "[Steve] [Lottery] Your ticket is " + buy() + ".");
    }

    @Test
    void winningsSetAndKeptOverARestart() throws Exception {
        // only an operator sets the prize or starts the draw
        see("money Bob 100");
        see("Bob: /lottery buy");
        // A non-operator's winnings and start must produce no output at all, so the joined result
        // is empty.
        assertEquals("", see("Bob: /lottery winnings 500") + see("Bob: /lottery start"));
        see("op Steve");
        see("Steve: /lottery winnings x", "[Steve] [Lottery] That is not a number.");
        see("Steve: /lottery winnings 500", "[Steve] [Lottery] The prize is set.");
        // The prize is kept in tickets.yml as the quoted string 500.
        assertTrue(file("tickets.yml").contains("winnings: '500'"));
        host.stop();
        start();
        see("op Steve");
        // a ticket kept over a restart is drawn only once its holder has joined
        see("Steve: /lottery start", "[Steve] [Lottery] Nobody has a ticket.");
        // Bob's ticket is still on file, even though the draw above found no holder.
        see("Bob: /lottery check", "[Bob] [Lottery] Your ticket is");
    }

    @Test
    void drawPaysUpToMaxcashAndBanksTheRest() throws Exception {
        see("join Bob");
        see("op Steve");
        // Both refusals come before any ticket exists: first there is no prize, then no ticket.
        see("Steve: /lottery start", "[Steve] [Lottery] Set a prize first");
        see("Steve: /lottery winnings 5000");
        see("Steve: /lottery start", "[Steve] [Lottery] Nobody has a ticket.");
        see("money Steve 9000");
        boolean won = false;
        // A draw can end with nobody winning, so up to 40 rounds are tried. Each round costs Steve
        // 100 for a ticket.
        for (int i = 0; i < 40 && !won; i++) {
            see("Steve: /lottery winnings 5000");
            String t = buy();
            double before = balance("Steve");
            String got = see("Steve: /lottery start", "[Bob] [Lottery] The lottery draw starts!");
            won = got.contains("[Bob] [Lottery] Steve wins with ticket " + t + "!");
            if (won) {
                // The payout stops at 10000 and the rest is banked. For example, with 8900 before
                // and a 5000 prize, the balance becomes 10000 and 3900 goes to the bank, which is
                // before minus 5000.
                assertEquals(10000, balance("Steve"));
                assertTrue(file("bank.yml").contains("amount: " + (int) (before - 5000)), file("bank.yml"));
                see("Steve: /lottery buy", "[Steve] [Lottery] Empty your lottery bank first");
            } else {
                assertTrue(got.contains("[Bob] [Lottery] Nobody won this time."), got);
                assertEquals(before, balance("Steve"));
                assertFalse(file("bank.yml").contains("amount"));
            }
            // After every draw, won or not, no player entries are left in players.yml.
            assertFalse(file("players.yml").contains("Players"));
            see("Steve: /lottery check", won ? "[Steve] [Lottery] The winner is Steve." : "You have no ticket.");
        }
        assertTrue(won);
    }

    @Test
    void withdrawMovesBankMoneyUpToMaxcash() throws Exception {
        bank("Steve", 500);
        see("Bob: /lottery bank", "[Bob] [Lottery] You have no lottery bank.");
        see("Steve: /lottery bank", "[Steve] [Lottery] Your lottery bank holds 500.");
        see("Steve: /lottery withdraw", "Usage: /lottery withdraw <amount>");
        see("Steve: /lottery withdraw 600", "Your lottery bank holds only 500.");
        see("Steve: /lottery withdraw x", "That is not a number.");
        see("money Steve 10000");
        // money adds to the balance. 10000 is already the cap, so any withdrawal is refused.
        see("Steve: /lottery withdraw 100", "Your balance is at the maximum.");
        see("money Steve -200");
        // 9800 plus 300 would pass 10000, so the withdrawal is refused.
        see("Steve: /lottery withdraw 300", "past the maximum");
        see("money Steve -9000");
        // At 800, the 300 fits and brings the balance to 1100.
        see("Steve: /lottery withdraw 300", "[Steve] [Lottery] 300 withdrawn, 200 left in your lottery bank.");
        assertEquals(1100, balance("Steve"));
        see("Steve: /lottery bank", "holds 200.");
        see("Steve: /lottery withdraw 300", "holds only 200.");
        see("Steve: /lottery withdraw 200", "[Steve] [Lottery] 200 withdrawn, 0 left in your lottery bank.");
        assertEquals(1300, balance("Steve"));
        // A bank emptied to 0 still exists, unlike Bob's, which never did.
        see("Steve: /lottery bank", "holds 0.");
    }

    @Test
    void helpAndATicketKeptOverARestart() throws Exception {
        String got = see("Steve: /lottery", "[Steve] /lottery buy - buy a ticket");
        // Without op, the help leaves out the operator command start.
        assertFalse(got.contains("/lottery start"));
        see("op Steve");
        see("Steve: /lottery help", "[Steve] /lottery check", "[Steve] /lottery start - draw the lottery");
        see("money Steve 100");
        String t = buy();
        host.stop();
        start();
        // Steve's ticket outlives the restart, and his join announces the running lottery.
        see("join Steve", "[Steve] [Lottery] A lottery is running");
        see("op Steve");
        see("Steve: /lottery check", "Your ticket is " + t + ".");
        see("Steve: /lottery winnings 10");
        see("Steve: /lottery start", "[Steve] [Lottery] The lottery draw starts!");
        // a rejoin adds no chances: Alex, with one ticket and no rejoins, wins about half the won draws
        int won = 0, alex = 0;
        while (won < 30) {
            // Each round gives both players exactly one ticket price.
            see("money Steve 100");
            see("money Alex 100");
            buy();
            see("Alex: /lottery buy", "[Alex] [Lottery] You bought ticket");
            for (int i = 0; i < 30; i++) {
                see("quit Steve");
                see("join Steve");
            }
            see("Steve: /lottery winnings 10");
            String draw = see("Steve: /lottery start");
            won += draw.contains(" wins with ticket") ? 1 : 0;
            alex += draw.contains("Alex wins with ticket") ? 1 : 0;
        }
        // With fair odds Alex would win about 15 of 30 draws, and 6 leaves room for chance.
        assertTrue(alex >= 6, alex + " of 30 won draws");
    }
}
