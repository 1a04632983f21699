/*
 * Drives the plugin through ServerTest's console lines and checks milestone awards. It checks that
 * a tier is stored once, and that its announcement reaches every online player and the console in
 * each reader's locale. It checks that title and sound depend on a permission while the broadcast
 * does not, and that crossing several tiers at once celebrates only the highest. It also covers
 * the missing payment message without Vault, and other plug-ins keeping custom stats and awarding
 * their own milestones. Each test starts from a fresh server in ServerTest's temporary folder.
 */
package com.lanmetor.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Sound;
import org.junit.jupiter.api.Test;

class MilestoneTest extends ServerTest {

    @Test
    void tierIsRecordedOnceAnnouncedToEveryoneInTheirLanguageAndPaid() {
        // Budi joins with the extra argument id_ID, and the assertions below expect his copy of
        // the same announcement in another language, so the broadcast is rendered per recipient
        // rather than per sender.
        run("join Alice", "join Bob", "join Budi id_ID", "mine Alice 100");
        assertTrue(data("Alice").hasAchievement("blocks_100"));
        assertTrue(player("Alice").received().containsAll(List.of(
                "title: Milestone reached! / Mine 100 blocks", "sound: ENTITY_PLAYER_LEVELUP",
                "message: You received 100.00 for reaching a milestone.")));
        assertEquals(List.of("Alice has reached the milestone Digger!"), messages("Bob"));
        assertEquals(List.of("Alice telah meraih pencapaian Penggali!"), messages("Budi"));
        assertTrue(server.getConsoleSender().received().contains("Alice has reached the milestone Digger!"));
        // The balance comes from the in-memory Vault economy, whose accounts start at 0, so one
        // payment of 100 leaves exactly 100.0.
        assertEquals(100.0, plugin.getEconomy().getBalance(player("Alice")));

        // A 101st block must not award blocks_100 again: its count stays 1 and Bob still holds a
        // single message.
        run("mine Alice 1");
        assertEquals(1, data("Alice").getAchievementCount("blocks_100"));
        assertEquals(1, messages("Bob").size(), "announced once");
    }

    @Test
    void titleAndSoundNeedPermissionButTheBroadcastDoesNot() {
        // The notify permission is turned off before mining, which separates Alice's own title and
        // sound from the chat broadcast she still gets as a plain message.
        run("join Alice", "perm Alice playerstats.notify.milestones false", "mine Alice 100");
        assertTrue(player("Alice").received().stream().noneMatch(line -> line.startsWith("title:") || line.startsWith("sound:")));
        assertTrue(messages("Alice").contains("Alice has reached the milestone Digger!"));
    }

    @Test
    void tiersCrossedAtOnceAreAllRecordedAndOnlyTheHighestCelebrates() {
        run("join Alice");
        PlayerData alice = data("Alice");
        // Called directly with a total of 120: tiers 10, 50 and 100 lie at or below it and 500
        // above it, so three are recorded, yet Alice gets only one announcement (Warrior) and one
        // payment of 500.00.
        plugin.getMilestoneManager().checkKillMilestones(player("Alice"), alice, 120);
        assertTrue(alice.hasAchievement("kills_10") && alice.hasAchievement("kills_50") && alice.hasAchievement("kills_100"));
        assertFalse(alice.hasAchievement("kills_500"));
        assertEquals(List.of("Alice has reached the milestone Warrior!", "You received 500.00 for reaching a milestone."),
                messages("Alice"));
    }

    @Test
    void noMoneyWithoutEconomy() throws Exception {
        // Shuts the server from @BeforeEach and starts one with PlaceholderAPI but no Vault; the
        // @AfterEach stop then shuts this second server.
        stop();
        start(false, true);
        run("join Alice", "mine Alice 100");
        // Only the broadcast arrives and no payment line, since no Economy service is registered.
        assertEquals(List.of("Alice has reached the milestone Digger!"), messages("Alice"));
    }

    @Test
    void otherPluginsKeepCustomStatsAndAwardTheirOwnMilestones() {
        run("join Alice");
        StatisticsManager stats = PlayerStats.getInstance().getStatsManager();
        stats.setCustomStat(uuid("Alice"), "coins", 5);
        // Set then increment: 5 + 2.5 gives 7.5, which the placeholder formats with two decimals
        // as 7.50.
        stats.incrementCustomStat(uuid("Alice"), "coins", 2.5);
        assertEquals(7.5, stats.getCustomStat(uuid("Alice"), "coins"));
        assertEquals("7.50", PlaceholderAPI.setPlaceholders(player("Alice"), "%playerstats_custom_coins%"));
        run("quit Alice");
        // One tick runs before playerdata.yml is read, giving any save scheduled by the quit the
        // chance to run.
        tick(1);
        assertEquals(7.5, stored().getDouble("players." + uuid("Alice") + ".custom_stats.coins"));

        run("join Alice");
        MilestoneManager milestones = plugin.getMilestoneManager();
        // The reward carries only a sound; the expected title and message show the raw key
        // event_win where a name would go.
        milestones.registerMilestone("event_win", new MilestoneManager.MilestoneReward(Sound.UI_BUTTON_CLICK));
        milestones.awardMilestone(player("Alice"), "event_win");
        assertTrue(player("Alice").received().containsAll(List.of("sound: UI_BUTTON_CLICK",
                "title: Milestone reached! / event_win", "message: Alice has reached the milestone event_win!")));
    }
}
