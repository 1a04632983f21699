package com.lanmetor.playerstats;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.RespawnAnchor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * Orchestrates statistic updates from game events, the action bar preference store
 * and the periodic save cycle.
 */
public class StatisticsManager {

    private final PlayerStats plugin;

    /**
     * Players who explicitly toggled the action bar. Absent entries fall back to
     * the configured default.
     */
    private final ConcurrentHashMap<UUID, Boolean> actionBarPreferences = new ConcurrentHashMap<>();

    private final File actionBarStateFile;
    private final Object stateFileLock = new Object();
    /**
     * This flag is volatile because toggles set it on the event thread while async saves read and
     * clear it.
     */
    private volatile boolean stateDirty = false;

    private boolean statisticsEnabled;
    private boolean trackPvp;
    private boolean trackPve;
    private boolean trackBlocks;
    private boolean trackCrystalPvp;
    private boolean actionBarDefault;
    private boolean sessionEnabled;
    private boolean announceStreaks;
    private int multiKillWindow;
    private List<Integer> streakMilestones = List.of();

    private final CombatTracker combat = new CombatTracker();
    private final NamespacedKey crystalOwnerKey;

    /**
     * Saves always write this version, and files below it are migrated on load.
     */
    private static final int STATE_FORMAT_VERSION = 2;

    public StatisticsManager(PlayerStats plugin) {
        this.plugin = plugin;
        this.crystalOwnerKey = new NamespacedKey(plugin, "crystal_owner");
        this.actionBarStateFile = new File(plugin.getDataFolder(), "actionbar_states.yml");

        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        loadActionBarStates();
        reloadConfig();
    }

    public void reloadConfig() {
        this.statisticsEnabled = plugin.getConfig().getBoolean("statistics.enabled", true);
        this.trackPvp = plugin.getConfig().getBoolean("statistics.track-pvp", true);
        this.trackPve = plugin.getConfig().getBoolean("statistics.track-pve", true);
        this.trackBlocks = plugin.getConfig().getBoolean("statistics.track-blocks", true);
        this.trackCrystalPvp = plugin.getConfig().getBoolean("statistics.track-crystal-pvp", true);
        this.actionBarDefault = plugin.getConfig().getBoolean("action-bar.enabled-by-default", true);
        // The window is applied first, then pending combat records are dropped, so hits recorded
        // before a reload never credit a later kill.
        this.combat.setWindowSeconds(plugin.getConfig().getInt("statistics.combat-tag-seconds", 12));
        this.combat.clearAll();

        this.sessionEnabled = plugin.getConfig().getBoolean("session.enabled", true);
        this.announceStreaks = plugin.getConfig().getBoolean("session.announce-streaks", true);
        // Zero or negative config values are clamped to 1 second.
        this.multiKillWindow = Math.max(1, plugin.getConfig().getInt("session.multikill-window", 5));

        // The defaults apply when no milestones are configured.
        List<Integer> milestones = plugin.getConfig().getIntegerList("session.streak-milestones");
        // An empty list cannot disable milestones because it falls back to the defaults. Turn off
        // announce-streaks instead.
        this.streakMilestones = milestones.isEmpty()
                ? List.of(5, 10, 15, 20, 25, 50, 100)
                : List.copyOf(milestones);

        // Apply the multi-kill window to players already online.
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players who join later get the window in onPlayerJoin.
            plugin.getPlayerData(player.getUniqueId()).getSession()
                    .setMultiKillWindowSeconds(this.multiKillWindow);
        }
    }

    public boolean isSessionEnabled() {
        return sessionEnabled;
    }

    public boolean isTrackCrystalPvp() {
        return trackCrystalPvp;
    }

    /** Whether tracking for the given statistic type is enabled in config. */
    public boolean isStatEnabled(String type) {
        // A null type counts as enabled, as unknown names do in the default branch.
        if (type == null) {
            return true;
        }
        // The ROOT locale keeps matching the same under any server locale, so "KILLS" matches
        // "kills".
        switch (type.toLowerCase(Locale.ROOT)) {
            case "mobs" -> {
                return trackPve;
            }
            case "blocks" -> {
                return trackBlocks;
            }
            case "kills", "kdr", "streak" -> {
                return trackPvp;
            }
            case "crystals", "crystal_kills", "totems", "totems_popped", "anchors" -> {
                return trackCrystalPvp;
            }
            default -> {
                return true;
            }
        }
    }

    public boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }

    public long getSaveIntervalTicks() {
        // This has a 5-second floor at 20 ticks per second: 300 s gives 6000 ticks, and a
        // configured 2 becomes 5 s, or 100 ticks.
        long seconds = Math.max(5L, plugin.getConfig().getLong("statistics.save-interval", 300L));
        return seconds * 20L;
    }

    private void loadActionBarStates() {
        if (!actionBarStateFile.exists()) {
            return;
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(actionBarStateFile);
        // A file without the key reads as version 1 and takes the migration path.
        int version = config.getInt("format-version", 1);
        int count = 0;

        if (version >= STATE_FORMAT_VERSION) {
            ConfigurationSection playersSection = config.getConfigurationSection("players");
            if (playersSection != null) {
                for (String uuidStr : playersSection.getKeys(false)) {
                    UUID uuid = parseUuid(uuidStr);
                    if (uuid == null) continue;
                    actionBarPreferences.put(uuid, playersSection.getBoolean(uuidStr));
                    count++;
                }
            }
        } else {
            // Format v1 stored player ids directly under the root key; a true
            // value marks the action bar as explicitly disabled.
            for (String uuidStr : config.getKeys(false)) {
                UUID uuid = parseUuid(uuidStr);
                if (uuid == null) continue;
                if (config.getBoolean(uuidStr)) {
                    // Only true v1 entries are carried over as disabled. False entries become no
                    // preference and follow the default.
                    actionBarPreferences.put(uuid, false);
                    count++;
                }
            }
            stateDirty = true; // File will be rewritten in v2 format on next save.
            plugin.getLogger().info("Migrated " + count + " action bar states to format v2.");
        }

        // On the migration path the same count is logged twice: once as migrated, once as loaded.
        plugin.getLogger().info("Loaded " + count + " action bar preferences.");
    }

    private UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid UUID in action bar states: " + value);
            return null;
        }
    }

    public void saveActionBarStates() {
        synchronized (stateFileLock) {
            // The lock serializes async saves that overlap after rapid toggles. A clean state
            // skips the write.
            if (!stateDirty) {
                return;
            }
            // Cleared before the preferences are read, so a toggle made during this write sets it
            // again and its own save still writes.
            stateDirty = false;

            YamlConfiguration config = new YamlConfiguration();
            config.set("format-version", STATE_FORMAT_VERSION);
            for (Map.Entry<UUID, Boolean> entry : actionBarPreferences.entrySet()) {
                // Entries are nested under "players." to match the v2 read path.
                config.set("players." + entry.getKey(), entry.getValue());
            }

            try {
                config.save(actionBarStateFile);
            } catch (IOException e) {
                // The flag is set again after an IOException, so the next save tries again.
                stateDirty = true;
                plugin.getLogger().warning("Failed to save action bar states: " + e.getMessage());
            }
        }
    }

    /**
     * Toggles the action bar for a player and persists the new state.
     *
     * @return the new state (true = visible)
     */
    public boolean toggleActionBar(Player player) {
        UUID uuid = player.getUniqueId();
        // This flips the effective state. A player with no entry toggles away from the current
        // default, and the explicit entry then stays even if the default changes later.
        boolean newState = !isActionBarEnabled(uuid);
        actionBarPreferences.put(uuid, newState);
        // The flag is set before the async save is scheduled; otherwise that save would find the
        // state clean and return early.
        stateDirty = true;

        // Persist off the calling thread.
        plugin.runAsync(this::saveActionBarStates);

        String key = newState ? "enabled" : "disabled";
        // Toggle confirmation, overridable in the config.
        player.sendMessage(plugin.getLanguageManager().override(player,
                plugin.getConfig().getConfigurationSection("action-bar.toggle-message"),
                key, "action-bar." + key));
        return newState;
    }

    public boolean isActionBarEnabled(UUID uuid) {
        Boolean explicit = actionBarPreferences.get(uuid);
        // Only players without an explicit entry follow actionBarDefault, so a config reload
        // changes the state for them alone.
        return explicit != null ? explicit : actionBarDefault;
    }

    // ------------------------------------------------------------------
    // Data cache lifecycle
    // ------------------------------------------------------------------

    /**
     * Loads a player's statistics into the cache. Safe to call from an async thread.
     */
    public void preloadPlayerData(UUID uuid) {
        // A player who rejoins before their quit save has finished keeps the cached entry, which is
        // newer than the stored rows.
        if (plugin.hasCachedPlayerData(uuid)) return;
        PlayerData data = plugin.getDatabaseManager().loadPlayerData(uuid);
        // Mark the login time before the entry is cached.
        data.markLoginNow();
        plugin.cachePlayerData(uuid, data);
    }

    public void onPlayerJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Load on an async thread if the data is not cached yet; otherwise only
        // mark the login time.
        if (!plugin.hasCachedPlayerData(uuid)) {
            plugin.runAsync(() -> preloadPlayerData(uuid));
        } else {
            plugin.getPlayerData(uuid).markLoginNow();
        }
        // Start a fresh session window.
        PlayerData data = plugin.getPlayerData(uuid);
        // The window is set after newSession so it applies to the session just started, not the
        // one it replaced.
        data.newSession();
        data.getSession().setMultiKillWindowSeconds(multiKillWindow);
        plugin.invalidateActionBarCache(uuid);
    }

    /**
     * Persists a quitting player. The cache entry is only removed after the save
     * completes.
     */
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        PlayerData data = plugin.getPlayerData(uuid);
        // Playtime is brought up to date on the event thread before the data is handed to the
        // async save.
        data.updatePlaytime();

        plugin.runAsync(() -> {
            plugin.getDatabaseManager().savePlayerData(data);
            // Uncaching only after the save means a rejoin during the save still finds the cached
            // entry, and does not reload rows written before these quit values.
            plugin.uncachePlayerData(uuid);
        });
    }

    // ------------------------------------------------------------------
    // Event handlers
    // ------------------------------------------------------------------

    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!statisticsEnabled) return;

        Player victim = event.getEntity();
        UUID victimUuid = victim.getUniqueId();
        PlayerData victimData = plugin.getPlayerData(victimUuid);
        // The death and streak reset are counted before any killer lookup and regardless of
        // trackPvp, so environment deaths and suicides still count.
        victimData.onDeath();
        // Dying also ends a streak.
        victimData.resetStreak();
        if (sessionEnabled) {
            victimData.getSession().onDeath();
        }
        plugin.invalidateActionBarCache(victimUuid);

        // Resolve the credited killer. A direct kill is authoritative; otherwise
        // fall back to a recent tracked hit so crystal/projectile/anchor finishers
        // count even when the killing blow wasn't a direct player hit.
        Player killer = victim.getKiller();
        UUID killerUuid = killer == null ? null : killer.getUniqueId();
        CombatTracker.Source source = CombatTracker.Source.DIRECT;

        // The recent attack is read before the killer check because it serves two cases: it fills
        // in a missing killer, or it refines the source when it names the same player as the
        // direct killer.
        CombatTracker.Attack attack = combat.recent(victimUuid);
        if (killerUuid == null) {
            // With crystal tracking off, a death with no direct killer credits nobody, even if a
            // tracked hit exists.
            if (trackCrystalPvp && attack != null) {
                killerUuid = attack.attacker();
                source = attack.source();
            }
        } else if (attack != null && attack.attacker().equals(killerUuid)) {
            // When the recent hit came from a different player than the direct killer, the source
            // stays DIRECT and the direct killer keeps the credit.
            source = attack.source();
        }

        // The record is spent whether or not it credits anyone.
        combat.clear(victimUuid);

        // Self-kills, such as being caught in your own crystal blast, credit no kill, but the
        // victim's death and streak reset above have already been counted.
        if (killerUuid == null || killerUuid.equals(victimUuid)) return;

        if (trackPvp) {
            PlayerData killerData = plugin.getPlayerData(killerUuid);
            int kills = killerData.onKill();
            int streak = killerData.onStreakKill();
            // The streak announcement uses the session streak, not the lifetime one.
            int sessionStreak = sessionEnabled ? killerData.getSession().onKill() : 0;
            // A crystal kill counts only when the credited source is CRYSTAL, whether it came from
            // the fallback or matched the direct killer.
            if (trackCrystalPvp && source == CombatTracker.Source.CRYSTAL) {
                killerData.onCrystalKill();
            }
            plugin.invalidateActionBarCache(killerUuid);

            // Milestones and announcements only apply to an online killer.
            Player killerPlayer = Bukkit.getPlayer(killerUuid);
            // An offline killer, for example a crystal placer who has logged out, still gets
            // counters, saved at once, but no milestone checks or announcement.
            if (killerPlayer != null) {
                plugin.getMilestoneManager().checkKillMilestones(killerPlayer, killerData, kills);
                plugin.getMilestoneManager().checkStreakMilestones(killerPlayer, killerData, streak);
                announceStreak(killerPlayer, sessionStreak);
            } else {
                plugin.runAsync(() -> plugin.getDatabaseManager().savePlayerData(killerData));
            }
        }
    }

    /**
     * Sends the killer a message when the session streak reaches one of the
     * configured milestones.
     */
    private void announceStreak(Player killer, int streak) {
        // Only an exact milestone match announces: with the defaults, streaks 5 and 10 announce
        // but 12 does not.
        if (!sessionEnabled || !announceStreaks || streak <= 0
                || !streakMilestones.contains(streak)
                || !killer.hasPermission("playerstats.notify.streaks")) {
            return;
        }
        killer.sendMessage(plugin.getLanguageManager().override(killer,
                plugin.getConfig().getConfigurationSection("session.streak-messages"),
                String.valueOf(streak), "session.streak-announce", "streak", streak));
    }

    public void onEntityPlace(EntityPlaceEvent event) {
        if (!statisticsEnabled || !trackCrystalPvp) return;
        // getPlayer is null when no player placed the crystal; such crystals get no owner tag.
        if (event.getEntityType() != EntityType.END_CRYSTAL || event.getPlayer() == null) return;

        Player player = event.getPlayer();

        // Tag the crystal so a later explosion can still be credited to whoever
        // placed it.
        event.getEntity().getPersistentDataContainer().set(crystalOwnerKey,
                PersistentDataType.STRING, player.getUniqueId().toString());

        PlayerData data = plugin.getPlayerData(player.getUniqueId());
        data.onCrystalPlace();
    }

    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!statisticsEnabled || !trackCrystalPvp) return;

        // Crystal hit by a player: record the detonator for the impending explosion.
        if (event.getEntity() instanceof EnderCrystal crystal) {
            // This returns early, so damage to a crystal never feeds a player's combat record.
            UUID detonator = attackingPlayer(event.getDamager());
            if (detonator != null) {
                combat.recordCrystalHit(crystal.getUniqueId(), detonator);
            }
            return;
        }

        // Player hit by something: feed the combat tracker.
        if (event.getEntity() instanceof Player victim) {
            Entity damager = event.getDamager();
            UUID attacker;
            // A live detonator takes precedence over the placer tag, so hitting someone else's
            // crystal credits the player who hit it.
            if (damager instanceof EnderCrystal crystal) {
                attacker = crystalOwner(crystal);
            } else {
                attacker = attackingPlayer(damager);
            }
            combat.record(victim.getUniqueId(), attacker, sourceOf(damager));
        }
    }

    private CombatTracker.Source sourceOf(Entity damager) {
        if (damager instanceof EnderCrystal) return CombatTracker.Source.CRYSTAL;
        if (damager instanceof Player) return CombatTracker.Source.DIRECT;
        if (damager instanceof Projectile) return CombatTracker.Source.PROJECTILE;
        return CombatTracker.Source.OTHER;
    }

    /**
     * Catches block-explosion damage on players (anchor detonations) and credits it
     * to the player who used the anchor.
     */
    public void onEntityDamage(EntityDamageEvent event) {
        if (!statisticsEnabled || !trackCrystalPvp) return;
        if (!(event.getEntity() instanceof Player victim)) return;
        // Crystal damage arrives through onEntityDamageByEntity, so only BLOCK_EXPLOSION is
        // handled here.
        if (event.getCause() != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) return;

        // Treat a recent anchor blast near the victim as the source.
        UUID attacker = combat.anchorBlastNear(victim.getLocation());
        if (attacker != null) {
            combat.record(victim.getUniqueId(), attacker, CombatTracker.Source.ANCHOR);
        }
    }

    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!statisticsEnabled || !trackCrystalPvp) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;

        Block block = event.getClickedBlock();
        if (block.getType() != Material.RESPAWN_ANCHOR) return;
        if (block.getWorld().getEnvironment() == World.Environment.NETHER) return; // anchors only explode outside the Nether

        // An uncharged anchor cannot blast, so it is neither counted nor recorded.
        if (!(block.getBlockData() instanceof RespawnAnchor anchor) || anchor.getCharges() <= 0) return;

        Player player = event.getPlayer();
        PlayerData data = plugin.getPlayerData(player.getUniqueId());
        data.onAnchorUse();

        // Remember the blast location so damage from it credits this player.
        combat.recordAnchorBlast(player.getUniqueId(), block.getLocation());
    }

    public void onEntityResurrect(EntityResurrectEvent event) {
        if (!statisticsEnabled || !trackCrystalPvp) return;
        if (!(event.getEntity() instanceof Player victim)) return;

        // The victim's pop counts whether or not any attacker is credited.
        plugin.getPlayerData(victim.getUniqueId()).onTotemPopped();

        // The attacker is credited for forcing a pop when a tracked hit landed recently.
        CombatTracker.Attack attack = combat.recent(victim.getUniqueId());
        // The attack record is not cleared here, so the same tracked hit can still credit the kill
        // in onPlayerDeath if the victim dies within the tracker window.
        if (attack == null) return;

        PlayerData attackerData = plugin.getPlayerData(attack.attacker());
        int forced = attackerData.onTotemForced();
        // An offline attacker still gets the count, saved at once, but no milestone check.
        Player attacker = Bukkit.getPlayer(attack.attacker());
        if (attacker != null) {
            plugin.getMilestoneManager().checkTotemMilestones(attacker, attackerData, forced);
        } else {
            plugin.runAsync(() -> plugin.getDatabaseManager().savePlayerData(attackerData));
        }
    }

    /** Returns the player behind a direct hit, a projectile or primed TNT, if any. */
    private UUID attackingPlayer(Entity damager) {
        if (damager instanceof Player player) return player.getUniqueId();
        if (damager instanceof Projectile projectile
                && projectile.getShooter() instanceof Player shooter) return shooter.getUniqueId();
        // TNT counts only when a player lit it; TNT with any other source yields null.
        if (damager instanceof TNTPrimed tnt && tnt.getSource() instanceof Player igniter) {
            return igniter.getUniqueId();
        }
        return null;
    }

    /** Resolves an end crystal's owner/detonator: live hit record, then its placer tag. */
    private UUID crystalOwner(EnderCrystal crystal) {
        // The hit record set in onEntityDamageByEntity overrides the placer tag.
        UUID detonator = combat.crystalDetonator(crystal.getUniqueId());
        if (detonator != null) return detonator;

        // Fall back to the tag set when the crystal was placed.
        String stored = crystal.getPersistentDataContainer().get(crystalOwnerKey, PersistentDataType.STRING);
        if (stored == null) return null;
        try {
            // A malformed tag yields no owner instead of throwing inside the damage event.
            return UUID.fromString(stored);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void onEntityDeath(EntityDeathEvent event) {
        if (!statisticsEnabled || !trackPve) return;

        // Player deaths are handled by onPlayerDeath.
        if (event.getEntity() instanceof Player) return;
        Player killer = event.getEntity().getKiller();
        if (killer == null) return;

        PlayerData data = plugin.getPlayerData(killer.getUniqueId());
        int kills = data.onMobKill();
        plugin.invalidateActionBarCache(killer.getUniqueId());
        plugin.getMilestoneManager().checkMobMilestones(killer, data, kills);
    }

    public void onBlockBreak(BlockBreakEvent event) {
        if (!statisticsEnabled || !trackBlocks) return;

        Player player = event.getPlayer();
        PlayerData data = plugin.getPlayerData(player.getUniqueId());
        int blocks = data.onBlockMine();
        if (sessionEnabled) {
            data.getSession().onBlockMine();
        }
        plugin.invalidateActionBarCache(player.getUniqueId());
        plugin.getMilestoneManager().checkBlockMilestones(player, data, blocks);
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    /** Persists all online players asynchronously with a single batched write. */
    public void saveAllStats() {
        // The snapshot and playtime update happen on the calling thread; only the batched write
        // runs async.
        List<PlayerData> snapshot = snapshotOnline();
        if (!snapshot.isEmpty()) {
            plugin.runAsync(() -> plugin.getDatabaseManager().savePlayerDataBatch(snapshot));
        }
    }

    /**
     * This writes on the calling thread, so the data is stored before it returns.
     */
    public void saveAllStatsBlocking() {
        List<PlayerData> snapshot = snapshotOnline();
        if (!snapshot.isEmpty()) {
            plugin.getDatabaseManager().savePlayerDataBatch(snapshot);
        }
    }

    private List<PlayerData> snapshotOnline() {
        List<PlayerData> snapshot = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerData data = plugin.getPlayerData(player.getUniqueId());
            data.updatePlaytime();
            snapshot.add(data);
        }
        return snapshot;
    }

    // ------------------------------------------------------------------
    // Admin stat manipulation
    // ------------------------------------------------------------------

    /**
     * Resets a player's counters to zero in cache and saves them asynchronously.
     */
    public void resetStats(UUID uuid) {
        PlayerData data = plugin.getPlayerData(uuid);
        data.resetStats();
        plugin.invalidateActionBarCache(uuid);
        // The cache already holds zeroed counters before the async save runs.
        plugin.runAsync(() -> plugin.getDatabaseManager().savePlayerData(data));
    }

    public void setCustomStat(UUID uuid, String stat, double value) {
        PlayerData data = plugin.getPlayerData(uuid);
        data.setCustomStat(stat, value);
    }

    public double getCustomStat(UUID uuid, String stat) {
        return plugin.getPlayerData(uuid).getCustomStat(stat);
    }

    public void incrementCustomStat(UUID uuid, String stat, double amount) {
        PlayerData data = plugin.getPlayerData(uuid);
        data.setCustomStat(stat, data.getCustomStat(stat) + amount);
    }

    /** @deprecated Use {@link #saveActionBarStates()}. */
    @Deprecated
    public void saveActionBarState() {
        saveActionBarStates();
    }
}
