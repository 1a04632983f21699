/*
 * Checks the plugin's start-up, shutdown and reload: the files it writes, the messages it logs,
 * and how player stats and action-bar states are saved. Two tests restart the server with economy
 * or PlaceholderAPI missing to see the limited mode and the self-disable. The rest follow saved
 * stats through quit, restart, the periodic save timer and a reload of the config and language
 * files.
 */
package com.lanmetor.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void enableWritesFilesAndRegistersEverythingAndDisableSaves() {
        // Enabling writes the config, the player data file and both bundled language files.
        for (String file : new String[] {"config.yml", "playerdata.yml", "lang/en_us.yml", "lang/id_id.yml"}) {
            assertTrue(dataFile(file).isFile(), file);
        }
        assertTrue(log.contains("PlayerStats has been enabled!"), log.toString());
        run("join Alice", "join Bob", "kill Alice Bob", "Alice: /pstats toggle actionbar");
        assertEquals("1", PlaceholderAPI.setPlaceholders(player("Alice"), "%playerstats_kills%"));
        run("Alice: /pstats");
        assertTrue(messages("Alice").contains("PlayerStats - Commands"));

        // Shutdown has to save both the stats and Alice's toggled action bar.
        server.shutdown();
        assertEquals(1, stored().getInt("players." + uuid("Alice") + ".kills"));
        assertEquals(1, stored().getInt("players." + uuid("Bob") + ".deaths"));
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("actionbar_states.yml"))
                .getBoolean("players." + uuid("Alice"), true));
        assertTrue(log.contains("PlayerStats has been disabled!"));
    }

    @Test
    void limitedModeWithoutEconomy() throws IOException {
        stop();
        start(false, true);
        assertTrue(log.contains("PlayerStats has been enabled! (Limited mode - no economy)"), log.toString());
    }

    @Test
    void disablesItselfWithoutPlaceholderApi() throws IOException {
        stop();
        // Without PlaceholderAPI the plugin disables itself before creating its stats manager.
        start(true, false);
        assertTrue(log.contains("PlaceholderAPI not found! Disabling plugin..."));
        assertFalse(plugin.isEnabled());
        assertEquals(null, plugin.getStatsManager());
    }

    @Test
    void statsSurviveQuitAndRestart() throws IOException, InterruptedException {
        run("join Alice", "join Bob", "kill Alice Bob", "mine Alice 3");
        Thread.sleep(1_100); // playtime counts wall-clock seconds
        run("quit Alice");
        tick(1);
        assertTrue(stored().getLong("players." + uuid("Alice") + ".playtime", 0) >= 1);
        assertFalse(plugin.hasCachedPlayerData(uuid("Alice")), "uncached once saved");

        restart();
        run("join Alice");
        assertEquals(1, data("Alice").getKills());
        assertEquals(3, data("Alice").getBlocksMined());
        assertEquals(0, data("Alice").getSession().getKills(), "a fresh session");

        // No tick runs between this quit and the join, so the queued quit save has not yet dropped
        // Alice's cached entry.
        run("mine Alice 2", "quit Alice", "join Alice");
        tick(1);
        assertEquals(5, data("Alice").getBlocksMined(), "a rejoin before the quit save keeps the cached entry");
    }

    @Test
    void periodicSaveWritesOnlinePlayers() throws IOException {
        config("statistics.save-interval", 2); // clamped up to 5 seconds
        run("join Alice", "join Bob", "kill Alice Bob");
        // Five seconds is 100 ticks, so after 99 nothing is stored yet.
        tick(99);
        assertEquals(0, stored().getInt("players." + uuid("Alice") + ".kills"));
        tick(2); // the timer fires at tick 100 and hands the write to an async task
        assertEquals(1, stored().getInt("players." + uuid("Alice") + ".kills"));
    }

    @Test
    void reloadRereadsConfigAndLanguages() throws IOException {
        Path english = dataFile("lang/en_us.yml").toPath();
        // The English file is changed on disk, so the new reply shows the reload re-read it.
        Files.writeString(english, Files.readString(english)
                .replace("reloaded: \"&aPlayerStats has been reloaded.\"", "reloaded: \"Fresh text\""));
        run("join Alice", "op Alice");
        config("session.enabled", false);
        // The reload also applies session.enabled being false.
        run("Alice: /pstats reload", "Alice: /pstats session");
        assertEquals(List.of("Fresh text", "Session statistics are disabled."), messages("Alice"));
    }
}
