/*
 * Checks the action bar each player gets: its text in the client's language, with or without a
 * balance, how long a rendered bar is reused, and the per-player toggle kept in
 * actionbar_states.yml. Bars are read back from the lines a test player received, where each
 * carries an "action bar: " prefix that the helpers strip. The toggle and migration tests also
 * load the states file from disk, checking format-version 2 with UUIDs under a players section.
 */
package com.lanmetor.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ActionBarTest extends ServerTest {

    /**
     * Keeps every bar in the order it arrived, so the size of the list counts how many times the
     * bar was sent.
     */
    private List<String> bars(String name) {
        return player(name).received().stream().filter(line -> line.startsWith("action bar: "))
                .map(line -> line.substring("action bar: ".length())).toList();
    }

    /**
     * Returns null instead of throwing when no bar has arrived, as while the bar is toggled off.
     */
    private String lastBar(String name) {
        List<String> bars = bars(name);
        return bars.isEmpty() ? null : bars.get(bars.size() - 1);
    }

    @Test
    void barShowsTheLanguageFormatWithStatsAndBalance() {
        run("join Alice", "join Budi id_ID", "kill Alice Budi");
        tick(1);
        assertEquals("Kills: 1 | Mobs: 0 | Deaths: 0 | Blocks: 0 | KDR: 1.00 | Balance: 0.00", lastBar("Alice"));
        assertEquals("Kill: 0 | Mob: 0 | Mati: 1 | Blok: 0 | KDR: 0.00 | Saldo: 0.00", lastBar("Budi"));
    }

    @Test
    void cachedBarIsResentUntilAStatChangesAndResolvesPlaceholders() throws IOException {
        // A 60-second cache outlasts the whole test, so only a stat change can make the bar render
        // again.
        config("action-bar.cache-duration", 60_000,
                "action-bar-format.with-economy", "K %player_kills% S %playerstats_streak% B %vault_eco_balance%");
        run("join Alice", "join Bob");
        tick(1);
        assertEquals("K 0 S 0 B 0.00", lastBar("Alice"));
        plugin.getEconomy().depositPlayer(player("Alice"), 50);
        tick(20);
        assertEquals(2, bars("Alice").size(), "redrawn every update-interval");
        assertEquals("K 0 S 0 B 0.00", lastBar("Alice"), "cached, not resolved again");
        // The kill changes a stat, so the next send renders anew and shows both the kill and the
        // 50 deposited earlier.
        run("kill Alice Bob");
        tick(20);
        assertEquals("K 1 S 1 B 50.00", lastBar("Alice"));
    }

    @Test
    void withoutEconomyTheBalanceIsLeftOut() throws IOException {
        stop();
        // Starting with the economy flag false leaves the format without its Balance part.
        start(false, true);
        run("join Alice");
        tick(1);
        assertEquals("Kills: 0 | Mobs: 0 | Deaths: 0 | Blocks: 0 | KDR: 0.00", lastBar("Alice"));
    }

    @Test
    void toggleFlipsTheBarAndKeepsItAcrossRestarts() throws IOException {
        run("join Alice", "Alice: /pstats toggle actionbar");
        // Two 20-tick redraw periods pass without a bar, so an empty list shows the toggle took
        // effect.
        tick(41);
        assertEquals(List.of("Action bar disabled."), messages("Alice"));
        assertTrue(bars("Alice").isEmpty());
        YamlConfiguration states = YamlConfiguration.loadConfiguration(dataFile("actionbar_states.yml"));
        assertEquals(2, states.getInt("format-version"));
        assertFalse(states.getBoolean("players." + uuid("Alice"), true));

        // The disabled state has to come back from the states file after the restart.
        restart();
        run("join Alice");
        tick(41);
        assertTrue(bars("Alice").isEmpty());
        assertEquals("disabled", PlaceholderAPI.setPlaceholders(player("Alice"), "%playerstats_actionbar%"));
        run("Alice: /pstats toggle actionbar");
        tick(20);
        assertEquals(List.of("Action bar enabled."), messages("Alice"));
        assertEquals(1, bars("Alice").size());
    }

    @Test
    void versionOneStatesAreMigrated() throws IOException {
        stop();
        // In the version-one layout each UUID is a top-level key and true marks a disabled bar, so
        // Alice ends up off, Bob keeps the default and the bad key is only logged.
        Files.writeString(dataFile("actionbar_states.yml").toPath(),
                uuid("Alice") + ": true\n" + uuid("Bob") + ": false\nnot-a-uuid: true\n");
        start();
        assertTrue(log.containsAll(List.of("Invalid UUID in action bar states: not-a-uuid",
                "Migrated 1 action bar states to format v2.", "Loaded 1 action bar preferences.")), log.toString());
        StatisticsManager stats = plugin.getStatsManager();
        assertFalse(stats.isActionBarEnabled(uuid("Alice")));
        assertTrue(stats.isActionBarEnabled(uuid("Bob")), "a false v1 entry follows the default");

        // Shutdown writes the migrated file back, leaving only the format-version and players
        // keys.
        server.shutdown();
        YamlConfiguration states = YamlConfiguration.loadConfiguration(dataFile("actionbar_states.yml"));
        assertEquals(2, states.getInt("format-version"));
        assertFalse(states.getBoolean("players." + uuid("Alice"), true));
        assertEquals(Set.of("format-version", "players"), states.getKeys(false));
    }
}
