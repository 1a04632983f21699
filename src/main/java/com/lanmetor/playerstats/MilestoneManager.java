package com.lanmetor.playerstats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Awards each tier of a stat once per player. The player sees a title and hears a sound, everyone
 * online and the console get a broadcast, and money is paid when economy is on.
 */
public class MilestoneManager {

    /**
     * Each array must stay in ascending order, because checkMilestones stops at the first unmet
     * threshold. Ids are the prefix plus the threshold, e.g. "kills_100".
     */
    private static final int[] KILL_MILESTONES = {10, 50, 100, 500, 1_000};
    private static final int[] MOB_MILESTONES = {50, 250, 1_000, 5_000, 10_000};
    private static final int[] BLOCK_MILESTONES = {100, 500, 1_000, 5_000, 10_000};
    private static final int[] STREAK_MILESTONES = {5, 10, 25, 50, 100};
    private static final int[] TOTEM_MILESTONES = {10, 50, 250, 1_000, 5_000};

    private final PlayerStats plugin;
    private final Map<String, MilestoneReward> milestoneRewards;

    public MilestoneManager(PlayerStats plugin) {
        this.plugin = plugin;
        this.milestoneRewards = new HashMap<>();
        loadDefaultMilestones();
    }

    /** (Re-)builds the default tiers; money values come from {@code milestones.<id>.money}. */
    public void reloadConfig() {
        // Cleared and rebuilt so money values are read from config again.
        milestoneRewards.clear();
        loadDefaultMilestones();
    }

    private void loadDefaultMilestones() {
        registerTier("kills_", KILL_MILESTONES);
        registerTier("mobs_", MOB_MILESTONES);
        registerTier("streak_", STREAK_MILESTONES);
        registerTier("totems_", TOTEM_MILESTONES);
        registerTier("blocks_", BLOCK_MILESTONES);

        // Money values live in config so they can be tuned without recompiling.
        for (var entry : milestoneRewards.entrySet()) {
            // Read from, e.g., milestones.kills_100.money. A missing value gives 0, which pays
            // nothing.
            double money = plugin.getConfig().getDouble("milestones." + entry.getKey() + ".money", 0);
            entry.getValue().setMoneyReward(money);
        }
    }

    /** Registers one tier per threshold, escalating celebration sound on the top two. */
    private void registerTier(String prefix, int[] thresholds) {
        for (int i = 0; i < thresholds.length; i++) {
            Sound sound;
            // With five thresholds, index 4 gets the dragon, index 3 the wither, and indices 0 to
            // 2 the level-up sound.
            if (i == thresholds.length - 1) {
                sound = Sound.ENTITY_ENDER_DRAGON_DEATH;
            } else if (i == thresholds.length - 2) {
                sound = Sound.ENTITY_WITHER_DEATH;
            } else {
                sound = Sound.ENTITY_PLAYER_LEVELUP;
            }
            registerMilestone(prefix + thresholds[i], new MilestoneReward(sound));
        }
    }

    public void registerMilestone(String id, MilestoneReward reward) {
        // Registering an existing id replaces its reward.
        milestoneRewards.put(id, reward);
    }

    public void checkKillMilestones(Player player, PlayerData data, int kills) {
        checkMilestones(player, data, "kills_", KILL_MILESTONES, kills);
    }

    public void checkMobMilestones(Player player, PlayerData data, int mobKills) {
        checkMilestones(player, data, "mobs_", MOB_MILESTONES, mobKills);
    }

    public void checkStreakMilestones(Player player, PlayerData data, int streak) {
        checkMilestones(player, data, "streak_", STREAK_MILESTONES, streak);
    }

    public void checkTotemMilestones(Player player, PlayerData data, int totems) {
        checkMilestones(player, data, "totems_", TOTEM_MILESTONES, totems);
    }

    public void checkBlockMilestones(Player player, PlayerData data, int blocks) {
        checkMilestones(player, data, "blocks_", BLOCK_MILESTONES, blocks);
    }

    /**
     * A jump that crosses several tiers at once would otherwise fire one fanfare per
     * threshold crossed. They are all recorded, but only the highest earned by the
     * jump celebrates.
     */
    private void checkMilestones(Player player, PlayerData data, String prefix, int[] thresholds, int total) {
        List<String> pending = new ArrayList<>();
        for (int threshold : thresholds) {
            if (total < threshold) break;
            String id = prefix + threshold;
            // Tiers already recorded are skipped, so each one fires only once for this PlayerData.
            if (!data.hasAchievement(id)) pending.add(id);
        }
        if (pending.isEmpty()) return;

        // Going from 40 to 120 kills with none earned records kills_10, kills_50 and kills_100.
        // Only kills_100 is announced.
        for (String id : pending) data.addAchievement(id);
        awardMilestone(player, pending.get(pending.size() - 1));
    }

    /** Title and sound for the player, a broadcast to everyone and the console, money last. */
    public void awardMilestone(Player player, String milestoneId) {
        MilestoneReward reward = milestoneRewards.get(milestoneId);
        // An unregistered id announces nothing, but checkMilestones has already recorded it.
        if (reward == null) return;

        LanguageManager lang = plugin.getLanguageManager();

        // Title and sound, only for players with the notify permission.
        if (player.hasPermission("playerstats.notify.milestones")) {
            player.showTitle(Title.title(
                    lang.component(player, "milestone.title"),
                    description(lang, player, milestoneId)));
            player.playSound(player.getLocation(), reward.getSound(), 1.0f, 1.0f);
        }

        // The broadcast goes to every online player, each in their own language.
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            viewer.sendMessage(lang.component(viewer, "milestone.broadcast",
                    "player", player.getName(), "title", title(lang, viewer, milestoneId)));
        }

        // And to the console.
        CommandSender console = Bukkit.getConsoleSender();
        console.sendMessage(lang.component(console, "milestone.broadcast",
                "player", player.getName(), "title", title(lang, console, milestoneId)));

        // Money last.
        if (plugin.isEconomyEnabled() && reward.getMoneyReward() > 0) {
            plugin.getEconomy().depositPlayer(player, reward.getMoneyReward());
            player.sendMessage(lang.component(player, "milestone.money",
                    "amount", String.format("%.2f", reward.getMoneyReward())));
        }
    }

    /**
     * The translated display name of a milestone. A milestone registered without
     * a string of its own falls back to its id here.
     */
    private String title(LanguageManager lang, CommandSender viewer, String milestoneId) {
        String key = "milestone.rewards." + milestoneId + ".title";
        // has() is checked first so a missing string shows the id, not the raw key.
        return lang.has(viewer, key) ? lang.string(viewer, key) : milestoneId;
    }

    private Component description(LanguageManager lang, CommandSender viewer, String milestoneId) {
        String key = "milestone.rewards." + milestoneId + ".description";
        return lang.has(viewer, key) ? lang.component(viewer, key)
                : Component.text(title(lang, viewer, milestoneId));
    }

    public static class MilestoneReward {
        private final Sound sound;
        private double moneyReward;

        public MilestoneReward(Sound sound) {
            this.sound = sound;
            this.moneyReward = 0;
        }

        public void setMoneyReward(double amount) {
            this.moneyReward = amount;
        }

        public Sound getSound() { return sound; }
        public double getMoneyReward() { return moneyReward; }
    }
}
