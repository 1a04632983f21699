/*
 * Resolves the playerstats placeholders through the PlaceholderAPI stub for a player looked up by
 * name. One test reads per-player values while online and again from stored data after the player
 * has quit, with session values only online. That test also checks that the offline lookup leaves
 * nothing cached. The others fill top and rank placeholders with the leaderboard timer and check
 * how malformed top keys and unknown boards are answered, including with no player at all.
 */
package com.lanmetor.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {

    /**
     * Looks the player up through getOfflinePlayer, so one helper serves both online and quit
     * players.
     */
    private String papi(String name, String text) {
        return PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(name), text);
    }

    @Test
    void playerValuesOnlineAndReadFromStoredDataOffline() {
        // Alice kills Bob twice and Bob kills Alice once: 2 kills, 1 death, kdr 2 / 1 = 2.00;
        // Bob's kill ends her streak, hence streak 0 with best 2.
        run("join Alice", "join Bob", "kill Alice Bob", "kill Alice Bob", "kill Bob Alice", "mine Alice 100", "mob Alice pig",
                "crystal Alice", "shoot Alice Bob", "totem Bob");
        // The placeholder asks for custom_coins and the expected value below is 0.00, so this key
        // with a capital C is not the one it reads.
        plugin.getStatsManager().setCustomStat(uuid("Alice"), "Coins", 3);
        String all = "%playerstats_kills% %playerstats_deaths% %playerstats_kdr% %playerstats_best_kdr% %playerstats_mob_kills% "
                + "%playerstats_blocks_mined% %playerstats_crystals_placed% %playerstats_totems_forced% %playerstats_streak% "
                + "%playerstats_best_streak% %playerstats_achievements% %playerstats_achievement_blocks_100% "
                + "%playerstats_custom_coins% %playerstats_playtime% %playerstats_playtime_seconds%";
        String session = "%playerstats_session_kills% %playerstats_session_multikills% %playerstats_session_blocks% "
                + "%playerstats_session_duration%";
        assertEquals("2 1 2.00 2.00 1 100 1 1 0 2 1 1 0.00 0h 0m 0", papi("Alice", all), "custom_ names are read lower-cased");
        assertEquals("2 1 100 0h 0m", papi("Alice", session));
        // The stub keeps any match that gets no value, so unknown params of this expansion and
        // placeholders of another identifier stay as written.
        assertEquals("enabled %playerstats_bogus% %other_kills%", papi("Alice", "%playerstats_actionbar% %playerstats_bogus% %other_kills%"));

        // The lower-case key is then read back as 3.00 from stored data once Alice is offline.
        plugin.getStatsManager().setCustomStat(uuid("Alice"), "coins", 3);
        run("quit Alice");
        tick(1);
        // After the quit and one tick Alice is no longer cached, so the lookups below must come
        // from stored data.
        assertFalse(plugin.hasCachedPlayerData(uuid("Alice")));
        assertEquals("2 1 2.00 2.00 1 100 1 1 0 2 1 1 3.00 0h 0m 0", papi("Alice", all));
        assertEquals("0 0 0 0", papi("Alice", session), "no session offline");
        assertFalse(plugin.hasCachedPlayerData(uuid("Alice")), "an offline lookup does not cache the player");
    }

    @Test
    void leaderboardTimerFillsTopAndRankPlaceholders() throws IOException {
        config("leaderboards.update-interval", 1);
        // Alice and Bob quit before the first refresh and still appear, so the board includes
        // stored stats of offline players.
        run("join Alice", "join Bob", "join Carl", "kill Alice Carl", "kill Alice Carl", "kill Bob Carl", "quit Alice", "quit Bob");
        tick(1);
        String board = "%playerstats_top_name_kills_1%=%playerstats_top_value_kills_1% %playerstats_top_name_kills_2% "
                + "%playerstats_top_name_kills_3%=%playerstats_top_value_kills_3%";
        assertEquals("-=0 - -=0", papi("Carl", board), "nothing cached before the first refresh");
        tick(20);
        // Alice has 2 kills and Bob 1; Carl, with 0, is left off the board, so slot 3 shows the -
        // name and value 0.
        assertEquals("Alice=2 Bob -=0", papi("Carl", board));
        // Ranks count from 1; a player missing from a board, as Bob is on mobs with no mob kills,
        // gets 0.
        assertEquals("1 2 0", papi("Alice", "%playerstats_rank_kills%") + " " + papi("Bob", "%playerstats_rank_kills% %playerstats_rank_mobs%"));
        // A null player still gets top_ values; Alice's 2 kills and 0 deaths give a kdr of 2.00.
        assertEquals("Alice 2.00", PlaceholderAPI.setPlaceholders((OfflinePlayer) null,
                "%playerstats_top_name_kdr_1% %playerstats_top_value_kdr_1%"), "top_ needs no player");
    }

    @Test
    void topKeysSplitAtTheLastUnderscoreAndRejectBadRanks() throws IOException {
        config("leaderboards.update-interval", 1);
        // Alice places a crystal and Bob dies from a blast, which the board below credits to Alice
        // as a crystal kill.
        run("join Alice", "join Bob", "crystal Alice", "blast 1 Bob", "die Bob", "quit Alice");
        tick(21);
        // crystal_kills itself holds an underscore, so the key splits at the last one into board
        // crystal_kills and rank 1.
        assertEquals("Alice", papi("Bob", "%playerstats_top_name_crystal_kills_1%"));
        String bad = "%playerstats_top_name_kills_0% %playerstats_top_name_kills_x% %playerstats_top_name_kills_% "
                + "%playerstats_top_value_1% %playerstats_rank_bogus%";
        // Rank 0, a non-number, an empty rank and a missing board come back unchanged, while a
        // rank on an unknown board answers 0.
        assertEquals(bad.replace("%playerstats_rank_bogus%", "0"), papi("Bob", bad));
    }
}
