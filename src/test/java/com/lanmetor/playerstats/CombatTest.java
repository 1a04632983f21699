/*
 * Exercises how kills, deaths, mob kills, mined blocks and crystal-PvP events are credited,
 * including indirect kills by crystal, arrow, TNT and respawn anchor. Each test scripts events for
 * the three players joined before it, then reads their PlayerData, the stored file or the messages
 * they received. Several tests pin down the attacker-credit rules: a direct killer beats an
 * earlier hit, one record credits only one death, a blast from one's own crystal credits nobody,
 * and a record older than combat-tag-seconds is dropped. The last test turns the tracking options
 * off one at a time through the config.
 */
package com.lanmetor.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CombatTest extends ServerTest {

    @BeforeEach
    void players() {
        run("join Alice", "join Bob", "join Carl");
    }

    @Test
    void pvpCountsKillsDeathsStreaksAndMultiKills() {
        // Five kills in a row reach the streak length whose announcement is checked below.
        for (int i = 0; i < 5; i++) run("kill Alice Bob");
        PlayerData alice = data("Alice");
        assertEquals(5, alice.getKills());
        assertEquals(5, data("Bob").getDeaths());
        assertEquals(5.0, alice.getKDRatio(), "no deaths: the ratio is the kill count");
        assertEquals(4, alice.getSession().getMultiKills(), "each quick kill after the first");
        assertTrue(messages("Alice").contains("KILL STREAK! You are on a 5 kill streak!"));

        // Bob's kill ends Alice's streak, so her next kill starts it at 1 while the best stays 5;
        // her best ratio comes from 6 kills over 1 death, giving 6.0.
        run("kill Bob Alice", "kill Alice Bob");
        assertEquals(1, alice.getCurrentStreak());
        assertEquals(5, alice.getBestStreak());
        assertEquals(6.0, alice.getBestKDRatio());
        assertEquals(1, data("Bob").getBestStreak());
        assertEquals(1, alice.getSession().getCurrentStreak());
        assertEquals(5, alice.getSession().getBestStreak());
    }

    @Test
    void streakAnnouncementNeedsPermission() {
        // Removing this permission hides only the announcement; the kills are still counted.
        run("perm Alice playerstats.notify.streaks false");
        for (int i = 0; i < 5; i++) run("kill Alice Bob");
        assertTrue(messages("Alice").stream().noneMatch(line -> line.startsWith("KILL STREAK!")));
    }

    @Test
    void mobKillsCount() {
        run("mob Alice zombie", "mob Alice skeleton");
        assertEquals(2, data("Alice").getMobKills());
        assertEquals(0, data("Alice").getKills());
    }

    @Test
    void blocksMinedUnlessAnotherPluginCancels() {
        run("mine Alice 3");
        assertEquals(3, data("Alice").getBlocksMined());
        assertEquals(3, data("Alice").getSession().getBlocksMined());
        // A HIGH-priority listener registered for another plugin cancels every break, and the
        // count staying at 3 shows cancelled breaks are skipped.
        server.registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.HIGH)
            public void deny(BlockBreakEvent event) {
                event.setCancelled(true);
            }
        }, server.getPlugin("Vault"));
        run("mine Alice 2");
        assertEquals(3, data("Alice").getBlocksMined());
    }

    @Test
    void crystalPlacedByOwnerKillsWithNoDirectKiller() {
        // Bob dies with no direct killer, so the credit comes from the blast of Alice's crystal.
        run("crystal Alice", "blast 1 Bob", "die Bob");
        assertEquals(1, data("Alice").getCrystalsPlaced());
        assertEquals(1, data("Alice").getKills());
        assertEquals(1, data("Alice").getCrystalKills());
    }

    @Test
    void anOfflineKillerAndAttackerKeepTheirStoredStatsAndTheCredit() {
        // Alice quits before her crystal blast kills Bob and before Carl pops a totem after her
        // arrow, so her stored kills go from 1 to 2 while she is offline.
        run("kill Alice Bob", "crystal Alice", "shoot Alice Carl", "quit Alice", "wait 1",
                "blast 1 Bob", "die Bob", "totem Carl", "wait 1");
        assertEquals(2, stored().getInt("players." + uuid("Alice") + ".kills"));
        run("join Alice");
        assertEquals(2, data("Alice").getKills());
        assertEquals(1, data("Alice").getCrystalKills());
        assertEquals(1, data("Alice").getTotemsForced());
    }

    @Test
    void hittingACrystalMakesThatPlayerItsDetonator() {
        // Hitting Bob's crystal hands the detonation to Alice, so Bob as the placer gets nothing.
        run("crystal Bob", "crystalhit Alice 1", "blast 1 Carl", "die Carl");
        assertEquals(1, data("Alice").getCrystalKills());
        assertEquals(0, data("Bob").getKills());
    }

    @Test
    void arrowsAndTntCreditTheirShooterAndIgniter() {
        run("shoot Alice Bob", "die Bob", "tnt Carl Bob", "die Bob");
        assertEquals(1, data("Alice").getKills());
        assertEquals(1, data("Carl").getKills());
        assertEquals(0, data("Alice").getCrystalKills() + data("Carl").getCrystalKills());
    }

    @Test
    void chargedAnchorCountsOutsideTheNetherAndItsBlastCreditsTheUser() {
        // A charged anchor in the nether is not counted, and the blast that follows outside it
        // credits the user with the kill.
        run("anchor Alice nether");
        assertEquals(0, data("Alice").getAnchorsUsed());
        run("anchor Alice", "anchorblast Bob", "die Bob");
        assertEquals(1, data("Alice").getAnchorsUsed());
        assertEquals(1, data("Alice").getKills());
    }

    @Test
    void totemPopCountsForVictimAndRecentAttacker() {
        // Carl pops a totem with no recent attacker, so only Bob's pop credits Alice with a forced
        // totem.
        run("shoot Alice Bob", "totem Bob", "totem Carl");
        assertEquals(1, data("Bob").getTotemsPopped());
        assertEquals(1, data("Alice").getTotemsForced());
        assertEquals(1, data("Carl").getTotemsPopped());
        run("die Bob");
        assertEquals(1, data("Alice").getKills(), "the hit that forced the pop still credits the kill");
    }

    @Test
    void directKillerKeepsTheCreditOverAnotherPlayersHit() {
        // Carl's blast hit Bob first, yet Alice's direct kill takes the credit and no crystal kill
        // is counted.
        run("crystal Carl", "blast 1 Bob", "kill Alice Bob");
        assertEquals(1, data("Alice").getKills());
        assertEquals(0, data("Alice").getCrystalKills());
        assertEquals(0, data("Carl").getKills());
    }

    @Test
    void ownBlastAndSpentRecordsCreditNobody() {
        run("crystal Alice", "blast 1 Alice", "die Alice");
        assertEquals(1, data("Alice").getDeaths());
        assertEquals(0, data("Alice").getKills());

        // The second death of Carl finds the arrow record already used up.
        run("shoot Bob Carl", "die Carl", "die Carl");
        assertEquals(1, data("Bob").getKills(), "a record credits one death only");
    }

    @Test
    void expiredCombatTagCreditsNobody() throws IOException, InterruptedException {
        config("statistics.combat-tag-seconds", 1);
        run("shoot Alice Bob");
        // With a one-second tag, 1.1 seconds of waiting leaves the arrow record too old to credit.
        Thread.sleep(1_100); // the tag expires on the wall clock
        run("die Bob");
        assertEquals(1, data("Bob").getDeaths());
        assertEquals(0, data("Alice").getKills());
    }

    @Test
    void trackingSwitchesTurnCountingOff() throws IOException {
        // Without crystal tracking the arrow record no longer credits Bob's death to Alice.
        config("statistics.track-crystal-pvp", false);
        run("shoot Alice Bob", "die Bob", "crystal Alice", "anchor Alice", "totem Bob");
        assertEquals(0, data("Alice").getKills(), "no fallback credit without crystal tracking");
        assertEquals(0, data("Alice").getCrystalsPlaced() + data("Alice").getAnchorsUsed() + data("Bob").getTotemsPopped());

        config("statistics.track-pvp", false, "statistics.track-pve", false, "statistics.track-blocks", false);
        run("kill Alice Bob", "mob Alice zombie", "mine Alice");
        assertEquals(0, data("Alice").getKills() + data("Alice").getMobKills() + data("Alice").getBlocksMined());
        // Bob's two deaths are the earlier arrow death and this kill.
        assertEquals(2, data("Bob").getDeaths(), "deaths still count");

        config("statistics.enabled", false);
        run("kill Alice Bob");
        // With statistics disabled even deaths stop counting, so Bob stays at 2.
        assertEquals(2, data("Bob").getDeaths());
    }
}
