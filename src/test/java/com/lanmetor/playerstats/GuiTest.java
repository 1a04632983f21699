/*
 * Drives the statistics menus by clicks and reads what was drawn from each player's received
 * lines, where "menu:" lines give the title and slot count and indented "slot" lines describe the
 * items. One test walks from the main menu through each submenu and back, another checks that
 * clicks and drags in a menu are cancelled, and the last feeds a broken layout through the config
 * to check the fallbacks and the warnings logged.
 */
package com.lanmetor.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GuiTest extends ServerTest {

    @BeforeEach
    void alice() {
        run("join Alice", "join Bob");
    }

    /** The title line of the menu the player opened last. */
    private String lastMenu(String name) {
        List<String> menus = player(name).received().stream().filter(line -> line.startsWith("menu: ")).toList();
        // Needs at least one menu opened; otherwise the index is -1 and get throws.
        return menus.get(menus.size() - 1);
    }

    private Inventory open(String name) {
        return player(name).openView().getTopInventory();
    }

    @Test
    void menusOpenOneAnotherAndGoBack() {
        // Bob's kill gives Alice the death shown in the Combat item, and his quit stores him so he
        // appears on the kills board.
        run("kill Bob Alice", "quit Bob");
        tick(1); // Bob's stats are stored
        run("Alice: /pstats gui");
        assertEquals("menu: PlayerStats (27 slots)", lastMenu("Alice"));
        assertTrue(player("Alice").received().contains("  slot 11: BOOK \"Your statistics\" | View your lifetime statistics."));

        run("click Alice 11");
        assertEquals("menu: Your statistics (27 slots)", lastMenu("Alice"));
        assertTrue(player("Alice").received().contains("  slot 10: DIAMOND_SWORD \"Combat\" | Kills: 0 | Deaths: 1 | K/D ratio: 0.00"));
        // Slot 26 is Back in the 27-slot menus and 53 in the larger ones; each returns to the main
        // menu, where the next slot opens another submenu.
        run("click Alice 26", "click Alice 12");
        assertEquals("menu: Current session (27 slots)", lastMenu("Alice"));
        run("click Alice 26", "click Alice 15");
        assertEquals("menu: Achievements (54 slots)", lastMenu("Alice"));
        assertEquals(Material.DIAMOND_SWORD, open("Alice").getItem(11).getType());
        run("click Alice 53", "click Alice 13");
        assertEquals("menu: Leaderboards (36 slots)", lastMenu("Alice"));

        run("click Alice 10");
        // The board fills a couple of ticks after the click.
        tick(2);
        assertEquals("menu: Top: Kills (54 slots)", lastMenu("Alice"));
        assertTrue(player("Alice").received().containsAll(List.of("  slot 0: PLAYER_HEAD \"#1 Bob\" | 1", "  slot 53: BARRIER \"Back\"")));
        run("click Alice 53");
        assertEquals("menu: Leaderboards (36 slots)", lastMenu("Alice"));
    }

    @Test
    void clicksAndDragsInMenusAreCancelledAndOwnInventoryClicksRunNothing() {
        run("Alice: /pstats gui");
        int before = player("Alice").received().size();
        // Raw slot 38 is past the 27 menu slots, so it is slot 11 of the player's own inventory.
        InventoryClickEvent click = new InventoryClickEvent(player("Alice").openView(), 27 + 11);
        server.callEvent(click);
        assertTrue(click.isCancelled());
        assertEquals(before, player("Alice").received().size(), "slot 11 of the player's own inventory opens nothing");
        InventoryDragEvent drag = new InventoryDragEvent(player("Alice").openView());
        server.callEvent(drag);
        assertTrue(drag.isCancelled());
    }

    @Test
    void layoutComesFromConfigAndBadSlotsSizesAndMaterialsAreCaught() throws IOException {
        // Size 30 falls back to 27, slot 99 is skipped so slot 15 stays empty, the unknown
        // material becomes LADDER, and the lowercase kills entry is replaced by an uppercase KILLS
        // one.
        config("gui.main-menu.size", 30, "gui.main-menu.items.stats.slot", 0, "gui.main-menu.items.stats.material", "chest",
                "gui.main-menu.items.stats.name", "&aMine", "gui.main-menu.items.achievements.slot", 99,
                "gui.main-menu.items.leaderboards.material", "NOT_A_BLOCK", "gui.main-menu.title", "&8Custom",
                "leaderboards.gui.items.kills", null, "leaderboards.gui.items.KILLS.slot", 3,
                "leaderboards.gui.items.KILLS.material", "bow");
        run("Alice: /pstats gui");
        Inventory menu = open("Alice");
        assertEquals(27, menu.getSize());
        assertEquals("menu: Custom (27 slots)", lastMenu("Alice"));
        assertTrue(player("Alice").received().contains("  slot 0: CHEST \"Mine\" | View your lifetime statistics."));
        assertNull(menu.getItem(15));
        assertEquals(Material.LADDER, menu.getItem(13).getType());
        assertTrue(log.containsAll(List.of("gui.main-menu.size 30 is not a valid chest size, using 27",
                "GUI entry 'achievements' has slot 99 outside the menu (size 27), skipping it.",
                "Invalid material 'NOT_A_BLOCK' for leaderboards, falling back to LADDER")), log.toString());

        // In the leaderboards menu the KILLS entry sits at slot 3 as a bow, and slot 10, where
        // kills opened the board before, is empty.
        run("click Alice 13");
        assertEquals(Material.BOW, open("Alice").getItem(3).getType(), "a key's case is ignored");
        assertNull(open("Alice").getItem(10));
    }
}
