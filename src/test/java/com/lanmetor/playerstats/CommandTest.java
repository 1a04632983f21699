/*
 * Covers the /pstats subcommands as players and the console see them: help shown by permission,
 * stats, session, top, reset with confirmation, compare and tab completion. Replies are compared
 * line by line, so the order and wording of the English language lines are part of what is
 * checked. The reset tests follow a pending request through confirm, cancel and timeout, and check
 * both the stored file and the cached PlayerData. Console output is read from the console sender's
 * received lines.
 */
package com.lanmetor.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {
    /**
     * The seven help lines a player without admin permissions sees.
     */
    private static final List<String> PLAYER_HELP = List.of("PlayerStats - Commands",
            "/pstats stats [player] - View statistics", "/pstats session - View your current session",
            "/pstats top <statistic> - View a leaderboard", "/pstats toggle <option> - Toggle the action bar",
            "/pstats gui - Open the statistics menu", "/pstats compare <player1> <player2> - Compare two players");

    @BeforeEach
    void players() {
        run("join Alice", "join Bob");
    }

    private List<String> console() {
        return server.getConsoleSender().received();
    }

    @Test
    void helpListsWhatTheSenderMayUse() throws IOException {
        run("Alice: /pstats", "Alice: /pstats bogus");
        // The bare command and an unknown subcommand both print this help, so the count doubles.
        assertEquals(PLAYER_HELP.size() * 2, messages("Alice").size());
        assertEquals(PLAYER_HELP, messages("Alice").subList(0, PLAYER_HELP.size()));

        // An op gets the four admin lines after the player lines.
        run("op Bob", "Bob: /pstats");
        assertEquals(List.of("/pstats reload - Reload the configuration", "/pstats reset <player> - Reset a player's statistics",
                "/pstats confirm - Confirm a pending reset", "/pstats cancel - Cancel a pending reset"),
                messages("Bob").subList(PLAYER_HELP.size(), messages("Bob").size()));
    }

    @Test
    void statsOfOneselfOrOthersWithPermission() {
        run("kill Alice Bob", "Alice: /pstats stats", "Alice: /pstats stats Bob");
        List<String> own = messages("Alice");
        assertEquals(List.of("Statistics of Alice", "Kills: 1", "Mob Kills: 0", "Deaths: 0", "K/D Ratio: 1.00"), own.subList(0, 5));
        assertTrue(own.containsAll(List.of("Personal bests", "Best Streak: 1", "Crystal PvP", "Kill Streak: 1 (best: 1)")));
        assertEquals("You don't have permission to do that.", own.get(own.size() - 1));

        // The console has to name a player, and an unknown name is reported as not found.
        run("perm Alice playerstats.stats.others true", "Alice: /pstats stats Bob", "pstats stats", "pstats stats Nobody",
                "pstats stats Bob");
        assertTrue(messages("Alice").contains("Statistics of Bob"));
        assertEquals(List.of("Please name a player: /pstats stats <player>", "Player not found.", "Statistics of Bob"),
                console().subList(0, 3));
    }

    @Test
    void sessionShowsTheCurrentSession() {
        run("kill Alice Bob", "kill Alice Bob", "mine Alice 2", "Alice: /pstats session", "pstats session");
        // Two quick kills make one multi-kill, and the session has just begun, so its length is 0h
        // 0m.
        assertEquals(List.of("Current session", "Session Length: 0h 0m", "Kills: 2", "Deaths: 0", "K/D Ratio: 2.00",
                "Kill Streak: 2 (best: 2)", "Blocks Mined: 2", "Multi-kills: 1"), messages("Alice"));
        assertEquals(List.of("Only players can use this command."), console());
    }

    @Test
    void topShowsTheStoredBoardInOrderUpToDisplayTop() throws IOException {
        config("leaderboards.display-top", 2);
        // Alice ends with 3 kills, Carl 2 and Dave 1 and a death, and display-top 2 cuts the board
        // to the first two; the quits store them before the board is read.
        run("join Carl", "join Dave", "kill Alice Bob", "kill Alice Bob", "kill Alice Bob", "kill Carl Bob", "kill Carl Dave", "kill Dave Bob",
                "quit Alice", "quit Carl", "quit Dave");
        tick(1);
        plugin.getLeaderboardManager().getTopPlayers("kills", 4, entries -> { }); // a deeper request caches display-top
        // Each reply is only checked after a few ticks, since it arrives later than the command.
        run("pstats top kills");
        tick(2);
        assertEquals(List.of("Top 2 - Kills", "#1 Alice - 3", "#2 Carl - 2"), console());

        // Alice and Carl have no deaths, so their ratios equal their kill counts, 3.00 and 2.00.
        run("pstats top KDR");
        tick(2);
        assertEquals(List.of("Top 2 - K/D Ratio", "#1 Alice - 3.00", "#2 Carl - 2.00"), console().subList(3, 6));

        // anchors is a known statistic, but nobody has used an anchor, so its board is empty.
        run("pstats top", "pstats top bogus", "pstats top anchors");
        tick(2);
        String types = "kills, mobs, deaths, kdr, blocks, playtime, crystals, crystal_kills, totems, totems_popped, anchors, streak";
        assertEquals(List.of("Please name a statistic: " + types, "Unknown leaderboard. Available: " + types,
                "There is no data for this leaderboard yet."), console().subList(6, 9));
    }

    @Test
    void resetAsksForConfirmationOnceThenResetsAndTellsTheTarget() {
        // Bob can reset and confirm but is not an op, so his first reset asks for confirmation and
        // the second is refused while it is pending.
        run("perm Bob playerstats.reset true", "perm Bob playerstats.confirm true", "mine Alice 5",
                "Bob: /pstats reset Alice", "Bob: /pstats reset Alice");
        assertEquals(List.of("------------ Reset statistics ------------", "Player: Alice",
                "All of this player's statistics will be deleted for good.",
                "Type /pstats confirm to continue or /pstats cancel to stop.", "This request expires in 30 seconds.",
                "----------------------------------------",
                "You already have a pending request. Use /pstats confirm or /pstats cancel."), messages("Bob"));
        assertTrue(player("Bob").received().contains("sound: BLOCK_NOTE_BLOCK_PLING"));
        assertEquals(5, data("Alice").getBlocksMined(), "nothing reset before confirming");

        // The prompt and the refusal take the first seven lines, so the result and the empty
        // confirm follow at the next two indices.
        run("Bob: /pstats confirm", "Bob: /pstats confirm");
        tick(1);
        assertEquals(0, data("Alice").getBlocksMined());
        assertEquals(0, stored().getInt("players." + uuid("Alice") + ".blocks_mined", -1));
        assertEquals(List.of("The statistics of Alice have been reset.", "You have nothing to confirm or cancel."),
                messages("Bob").subList(7, 9));
        assertTrue(player("Bob").received().contains("sound: ENTITY_PLAYER_LEVELUP"));
        assertEquals(List.of("Your statistics have been reset by an administrator."), messages("Alice"));
    }

    @Test
    void resetCanBeCancelledAndExpires() throws IOException {
        // With a one-second request, nothing expires before tick 20.
        config("confirmation.timeout", 0); // clamped to one second
        run("perm Bob playerstats.reset true", "perm Bob playerstats.cancel true", "perm Bob playerstats.confirm true",
                "Bob: /pstats reset Alice", "Bob: /pstats cancel");
        assertEquals("The reset has been cancelled.", messages("Bob").get(6));
        assertTrue(player("Bob").received().contains("sound: BLOCK_ANVIL_LAND"));

        // The first prompt and the cancel make seven lines; this second prompt adds six, giving
        // the 13 counted at tick 19.
        run("Bob: /pstats reset Alice");
        tick(19);
        assertEquals(13, messages("Bob").size());
        tick(1);
        run("Bob: /pstats confirm");
        // One more tick passes the second, so the expiry notice and the empty confirm land at
        // indices 13 and 14.
        assertEquals(List.of("Your reset request has expired.", "You have nothing to confirm or cancel."),
                messages("Bob").subList(13, 15));
    }

    @Test
    void consoleAndBypassResetAtOnceOnlineOrOfflineButNotUnknownNames() {
        // The console and an op reset at once without asking; Bob is offline, so only his stored
        // entry is reset.
        run("mine Alice 2", "mine Bob 3", "quit Bob");
        tick(1);
        run("pstats reset Bob", "pstats reset Nobody", "op Alice", "Alice: /pstats reset Alice");
        tick(1);
        assertEquals(List.of("The statistics of Bob have been reset.", "Player not found."), console());
        assertEquals(0, stored().getInt("players." + uuid("Bob") + ".blocks_mined", -1));
        assertEquals(List.of("The statistics of Alice have been reset."), messages("Alice"));
        assertEquals(0, data("Alice").getBlocksMined());
    }

    @Test
    void compareTwoOnlinePlayers() {
        // Compare prints both values with two decimals and a sign between them; a missing name
        // gives the usage and an unknown one the online check.
        run("kill Alice Bob", "pstats compare Alice Bob", "pstats compare Alice", "pstats compare Alice Nobody");
        assertEquals(List.of("Alice vs Bob", "Kills: 1.00 > 0.00", "Mob Kills: 0.00 = 0.00", "Deaths: 0.00 < 1.00",
                "K/D Ratio: 1.00 > 0.00", "Blocks Mined: 0.00 = 0.00", "Playtime: 0.00 = 0.00",
                "Usage: /pstats compare <player1> <player2>", "Both players must be online."), console());
    }

    @Test
    void tabCompletionFollowsPermissions() {
        // Completion lists only what the sender may use, filtered by the typed prefix.
        assertEquals(List.of("stats", "session", "top", "toggle", "gui", "compare"),
                server.tabComplete(player("Alice"), "pstats "));
        assertEquals(List.of("reload", "reset"), server.tabComplete(server.getConsoleSender(), "pstats re"));
        assertEquals(List.of("crystals", "crystal_kills"), server.tabComplete(player("Alice"), "pstats top cr"));
        assertEquals(List.of("actionbar"), server.tabComplete(player("Alice"), "pstats toggle "));
        assertEquals(List.of("Bob"), server.tabComplete(player("Alice"), "pstats compare Alice B"));
        assertEquals(List.of(), server.tabComplete(player("Alice"), "pstats gui x"));
    }
}
