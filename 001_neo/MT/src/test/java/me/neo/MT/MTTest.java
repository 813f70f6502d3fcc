/*
 * Drives the MT plugin through a scripted test server that runs in a temporary folder. Each test
 * starts the host with typed script lines. It then checks Steve's chat messages, his inventory
 * slots, the open menu and the counts saved in playerdata.yml. The file helper must run before
 * start, so the host finds the config when it starts. The stored helper reads the saved data back
 * from disk after the script has run. Together the tests cover the plugin files written on enable,
 * selling items with /worth, the bank menus and the block counts written on join.
 */
package me.neo.MT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MTTest {
    /**
     * JUnit gives each test a fresh folder; two tests later point dir at a subfolder so that a
     * second host gets its own empty plugin folder.
     */
    @TempDir
    File dir;
    Main host;
    Player p;

    /**
     * Each line is typed in order, and Steve is looked up only after every line has run.
     */
    void start(boolean vault, String... lines) throws Exception {
        host = Main.start(dir, null, vault, new File("target/classes"));
        for (String l : lines) {
            host.type(l);
        }
        p = host.server.getPlayer("Steve");
    }

    /**
     * The plugin folder is created first, because Files.write does not create missing parent
     * directories.
     */
    void file(String name, String text) throws Exception {
        new File(dir, "plugins/MT").mkdirs();
        Files.write(new File(dir, "plugins/MT/" + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reloads playerdata.yml from disk on each call, so it sees only what the plugin has saved.
     * getString gives a stored number back as text, such as "10", and gives null when the path is
     * absent.
     */
    String stored(String block) {
        return YamlConfiguration.loadConfiguration(new File(dir, "plugins/MT/playerdata.yml"))
                .getString(p.getUniqueId() + ".blocklist." + block);
    }

    void clickOutside() {
        // Slot -999 is Bukkit's slot for a click outside the window; the tests use it to check
        // that such a click leaves the menu as it was.
        host.server.getPluginManager().callEvent(new InventoryClickEvent(p, p.getOpenInventory(), null, -999, ClickType.LEFT));
    }

    String slots(Inventory inv) {
        // Shows the first nine slots with null for each empty one, for example "[null, 5 x DIRT,
        // null, ...]".
        return Arrays.toString(Arrays.copyOf(inv.getContents(), 9));
    }

    @Test
    void enableWritesFilesOnlyWithVault() throws Exception {
        start(true);
        String[] files = new File(dir, "plugins/MT").list();
        // File.list returns names in no set order, so they are sorted before the compare.
        Arrays.sort(files);
        assertEquals("[config.yml, messagedutch.yml, messageenglish.yml, playerdata.yml]", Arrays.toString(files));
        // The first host is left running; the second one starts in a nested folder without Vault
        // and must log the severe line and disable itself.
        dir = new File(dir, "novault");
        start(false);
        assertTrue(host.server.out.containsAll(Arrays.asList("[MT] SEVERE: [MT] - Disabled due to no Vault/Economy dependency found!",
                "[MT] disabled")), host.server.out.toString());
    }

    @Test
    void worthSellsPricedStacksInEnglishOrDutchOnAFreshServer() throws Exception {
        // With DIAMOND worth 100 each (see the next test), the sale is 2 x 100 + 10 cobblestone x
        // 1 = 210, and the balance becomes 5 + 210 = 215. The trailing 35 puts the cobblestone in
        // slot 35.
        start(true, "money Steve 5", "give Steve DIAMOND 2", "give Steve DIRT 5", "give Steve COBBLESTONE 10 35", "Steve: /worth");
        assertEquals(Arrays.asList("You sold your items for 210.", "Your balance is now 215.0."), p.messages);
        // Only the unpriced dirt stays behind, in slot 1, where it was given.
        assertEquals("[null, 5 x DIRT, null, null, null, null, null, null, null]", slots(p.getInventory()));
        assertNull(p.getInventory().getItem(35));
        // The English host is stopped before the Dutch one starts in its own subfolder.
        host.stop();
        dir = new File(dir, "dutch");
        file("config.yml", "Settings:\n  language: dutch\n");
        // Three iron ingots sell for 30, so iron is priced at 10 each.
        start(true, "give Steve IRON_INGOT 3", "Steve: /worth");
        assertEquals(Arrays.asList("Je hebt je spullen verkocht voor 30.", "Je saldo is nu 30.0."), p.messages);
    }

    @Test
    void worthWithArgumentTellsTheHeldItemsPrice() throws Exception {
        // Any argument to /worth reports the held item's price. After hold Steve 1 an empty slot
        // is held, which gives the cannot-be-sold reply, and the diamonds are not sold.
        start(true, "give Steve DIAMOND 3", "Steve: /worth hand", "hold Steve 1", "Steve: /worth x");
        assertEquals(Arrays.asList("The item in your hand is worth 100 each.", "The item in your hand cannot be sold."), p.messages);
        assertEquals("3 x DIAMOND", p.getInventory().getItem(0).toString());
    }

    @Test
    void breakingABlockOpensTheBankChooseMenu() throws Exception {
        // The dirt goes to slot 4; breaking the block at 0 63 0 opens the choose menu, and a click
        // outside must not close it.
        start(true, "give Steve DIRT 3 4", "break Steve 0 63 0");
        clickOutside();
        Inventory menu = p.getOpenInventory();
        assertEquals("\u00a78Choose a bank", menu.getName());
        assertEquals("[null, null, 1 x CHEST \"\u00a7aPrivate bank\", null, null, null, 1 x ENDER_CHEST \"\u00a76Business bank\", null, null]",
                slots(menu));
        // Clicking the Business bank closes the menu, and its icon is still in slot 6, so the
        // click did not take it out.
        host.type("click Steve 6 LEFT");
        assertNull(p.getOpenInventory());
        assertEquals("1 x ENDER_CHEST \"\u00a76Business bank\"", menu.getItem(6).toString());
        host.type("break Steve 0 63 0");
        host.type("click Steve 2 LEFT");
        assertEquals("\u00a78Private bank", p.getOpenInventory().getName());
        // The private bank shows one icon each for stone, cobblestone and log, in that order.
        assertEquals("[1 x STONE, 1 x COBBLESTONE, 1 x LOG, null, null, null, null, null, null]", slots(p.getOpenInventory()));
        clickOutside();
        // A shift-click in Steve's own inventory while the bank is open leaves his dirt as it was
        // and logs no error.
        host.type("click Steve 4 SHIFT_LEFT own");
        assertEquals("3 x DIRT", p.getInventory().getItem(4).toString());
        assertTrue(host.server.out.stream().noneMatch(l -> l.startsWith("[error]")), host.server.out.toString());
    }

    @Test
    void privateBankStoresAndWithdrawsOneOrTen() throws Exception {
        // A small stack of another material before the stone, as the hub's rocket in slot 0.
        start(true, "give Steve FIREWORK 1", "give Steve STONE 20", "break Steve 0 63 0", "click Steve 2 LEFT");
        // Each row is a click type, the stored count after it and the stone left in slot 1. Trace:
        // RIGHT stores 1 (1, 19); SHIFT_RIGHT stores 10 (11, 9); SHIFT_LEFT takes 10 back (1, 19);
        // a second SHIFT_LEFT with only 1 stored changes nothing; LEFT takes 1 (0, 20); LEFT at 0
        // changes nothing.
        String[][] steps = {{"RIGHT", "1", "19"}, {"SHIFT_RIGHT", "11", "9"}, {"SHIFT_LEFT", "1", "19"}, {"SHIFT_LEFT", "1", "19"},
                {"LEFT", "0", "20"}, {"LEFT", "0", "20"}};
        for (String[] s : steps) {
            host.type("click Steve 0 " + s[0]);
            assertEquals(s[1], stored("stone"), s[0]);
            assertEquals(s[2] + " x STONE", p.getInventory().getItem(1).toString(), s[0]);
            // The bank icon's amount follows the stored count but never drops below 1, so a count
            // of 0 still shows one stone.
            assertEquals(Math.max(1, Integer.parseInt(s[1])), p.getOpenInventory().getItem(0).getAmount(), s[0]);
        }
    }

    @Test
    void shiftRightPassesASmallStackAndAFullInventoryKeepsTheCount() throws Exception {
        // SHIFT_RIGHT stores ten from the 10-stack in slot 1 and leaves the 5-stack in slot 0
        // untouched.
        start(true, "give Steve STONE 5 0", "give Steve STONE 10 1", "break Steve 0 63 0", "click Steve 2 LEFT", "click Steve 0 SHIFT_RIGHT");
        assertEquals("10", stored("stone"));
        assertEquals("[5 x STONE, null]", Arrays.toString(Arrays.copyOf(p.getInventory().getContents(), 2)));
        // Thirty-six full stacks fill every slot, so neither withdraw has room and the stored
        // count stays at 10.
        for (int i = 0; i < 36; i++) {
            host.type("give Steve STONE 64");
        }
        host.type("click Steve 0 LEFT");
        host.type("click Steve 0 SHIFT_LEFT");
        assertEquals("10", stored("stone"));
        assertEquals(10, p.getOpenInventory().getItem(0).getAmount());
    }

    @Test
    void joinWritesMissingBlockCountsAsZero() throws Exception {
        // The key is the offline-mode UUID for Steve, which the host gives that player. Only log
        // is saved before the join.
        file("playerdata.yml", UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)) + ":\n  blocklist:\n    log: 7\n");
        start(true, "join Steve");
        // The join adds stone and cobblestone as 0 and keeps the saved log count of 7.
        assertEquals(Arrays.asList("0", "0", "7"), Arrays.asList(stored("stone"), stored("cobblestone"), stored("log")));
    }
}
