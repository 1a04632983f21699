/*
 * Plugin entry point. On enable it checks for PlaceholderAPI, builds the managers, hooks a Vault
 * economy if one is available, loads the config, registers the command, listeners and placeholder
 * expansion, and starts four repeating timers. It owns the concurrent UUID-keyed PlayerData cache,
 * which getPlayerData fills lazily through the database manager and uncachePlayerData empties once
 * a player is offline. The action-bar timer renders each player's format through PlaceholderAPI
 * and MiniMessage and reuses a cached Component while one exists. Reload rereads the config and
 * restarts the timers; disable cancels the timers, unregisters the expansion and saves all stats
 * with a blocking call.
 */
package com.lanmetor.playerstats;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class PlayerStats extends JavaPlugin {
    private static PlayerStats instance;
    private Economy econ = null;
    private int updateInterval;
    // Shared instance reused for every action-bar render.
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private boolean economyEnabled = false;
    private LanguageManager languageManager;
    private ActionBarCache actionBarCache;
    private ConfirmationManager confirmationManager;
    private DatabaseManager databaseManager;
    private StatisticsManager statsManager;
    private LeaderboardManager leaderboardManager;
    private GUIManager guiManager;
    private MilestoneManager milestoneManager;
    private final Map<UUID, PlayerData> playerDataCache = new ConcurrentHashMap<>();
    private PlayerStatsExpansion placeholderExpansion;
    private BukkitTask actionBarTask;
    private BukkitTask saveTask;
    private BukkitTask leaderboardTask;

    private BukkitTask cacheCleanupTask;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        // disablePlugin runs onDisable while every manager is still null, which is why onDisable
        // checks them before use.
        if (!checkDependencies()) return;

        // The managers must exist before loadConfig, because loadConfig calls reload on each of
        // them.
        initializeManagers();
        economyEnabled = setupEconomy();
        loadConfig();
        registerCommands();
        registerListeners();
        registerPlaceholders();
        // The timers start last because the action-bar period comes from updateInterval, which
        // only loadConfig sets.
        startTasks();

        getLogger().info("PlayerStats has been enabled!" + (economyEnabled ? "" : " (Limited mode - no economy)"));
    }

    @Override
    public void onDisable() {
        // Timers are cancelled first so that no scheduled save or render fires while the data
        // below is being saved and cleared.
        cancelTasks();

        if (placeholderExpansion != null) {
            placeholderExpansion.unregister();
            placeholderExpansion = null;
        }

        // Managers are null when enabling stopped at the dependency check.
        if (confirmationManager != null) {
            confirmationManager.clearAll();
        }
        if (actionBarCache != null) {
            actionBarCache.clearAll();
        }
        if (statsManager != null) {
            // The save finishes before the cache is cleared at the end of this method, so nothing
            // is dropped unwritten.
            statsManager.saveAllStatsBlocking();
            statsManager.saveActionBarStates();
        }
        playerDataCache.clear();

        getLogger().info("PlayerStats has been disabled!");
    }

    private boolean checkDependencies() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            getLogger().severe("PlaceholderAPI not found! Disabling plugin...");
            getServer().getPluginManager().disablePlugin(this);
            return false;
        }
        return true;
    }

    private void initializeManagers() {
        languageManager = new LanguageManager(this);
        // The duration is in milliseconds, defaulting to 1000. loadConfig sets it again after
        // every reload.
        actionBarCache = new ActionBarCache(getConfig().getLong("action-bar.cache-duration", 1_000L));
        databaseManager = new DatabaseManager(this);
        statsManager = new StatisticsManager(this);
        leaderboardManager = new LeaderboardManager(this);
        guiManager = new GUIManager(this);
        milestoneManager = new MilestoneManager(this);
        confirmationManager = new ConfirmationManager(this);
    }

    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        // Vault can be installed with no economy provider registered; in that case the plugin runs
        // in limited mode.
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    /** Registers the main command and its tab completer. */
    private void registerCommands() {
        PluginCommand command = getCommand("playerstats");
        // getCommand returns null when the command is not declared in plugin.yml.
        if (command == null) {
            getLogger().severe("Command 'playerstats' is missing from plugin.yml; commands unavailable.");
            return;
        }
        // One object acts as both the executor and the tab completer.
        PlayerStatsCommand executor = new PlayerStatsCommand(this);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(guiManager, this);
    }

    private void registerPlaceholders() {
        placeholderExpansion = new PlayerStatsExpansion(this);
        if (placeholderExpansion.register()) {
            getLogger().info("Registered PlaceholderAPI expansion '%playerstats_...%'.");
        } else {
            getLogger().warning("PlaceholderAPI refused the 'playerstats' expansion; other plugins will not be able to read these statistics.");
            // The field is cleared so that onDisable does not unregister an expansion that never
            // registered.
            placeholderExpansion = null;
        }
    }

    /** Cancels any running timers and starts the action-bar, save, leaderboard and cache-cleanup timers. */
    private void startTasks() {
        // Cancelling first stops a second call from reloadPlugin from leaving duplicate timers
        // running.
        cancelTasks();

        // This runs on the main thread: first immediately, then every updateInterval ticks.
        actionBarTask = getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                updateActionBar(player);
            }
        }, 0L, updateInterval);

        long saveInterval = statsManager.getSaveIntervalTicks();
        // The first save waits one full interval instead of running at startup.
        saveTask = getServer().getScheduler().runTaskTimer(this, () -> statsManager.saveAllStats(), saveInterval, saveInterval);

        // The config value is in seconds and is converted at 20 ticks per second, with a floor of
        // 20 ticks. For example, the default 60 gives 1200 ticks, and 0 or a negative value gives
        // 20. This timer runs asynchronously, so updateLeaderboards runs off the main thread.
        long leaderboardInterval = Math.max(20L, getConfig().getLong("leaderboards.update-interval", 60L) * 20L);
        leaderboardTask = getServer().getScheduler().runTaskTimerAsynchronously(this, () -> leaderboardManager.updateLeaderboards(), leaderboardInterval, leaderboardInterval);

        // The default of 600 seconds gives 12000 ticks, and a value below 1 is raised to 20 ticks.
        long cleanupInterval = Math.max(20L, getConfig().getLong("action-bar.cache-cleanup-interval", 600L) * 20L);
        cacheCleanupTask = getServer().getScheduler().runTaskTimer(this, () -> actionBarCache.cleanupExpired(), cleanupInterval, cleanupInterval);
    }

    private void cancelTasks() {
        if (actionBarTask != null) { actionBarTask.cancel(); actionBarTask = null; }
        if (saveTask != null) { saveTask.cancel(); saveTask = null; }
        if (leaderboardTask != null) { leaderboardTask.cancel(); leaderboardTask = null; }
        if (cacheCleanupTask != null) { cacheCleanupTask.cancel(); cacheCleanupTask = null; }
    }

    public void loadConfig() {
        // The file is reread before any value is read, so each manager's reloadConfig below sees
        // the new contents.
        reloadConfig();
        loadConfigurationValues();
        languageManager.reload();
        actionBarCache.setDurationMillis(getConfig().getLong("action-bar.cache-duration", 1_000L));
        databaseManager.reloadConfig();
        statsManager.reloadConfig();
        leaderboardManager.reloadConfig();
        milestoneManager.reloadConfig();
        confirmationManager.reloadConfig();
        // Pending confirmations are dropped so that none survives a reload.
        confirmationManager.clearAll();
    }

    private void loadConfigurationValues() {
        // Clamp to at least 1 tick so a 0/negative value still gives a valid timer period.
        updateInterval = Math.max(1, getConfig().getInt("update-interval", 20));
    }

    /**
     * Resolves the current action-bar format through
     * {@link LanguageManager#overrideString}, using the "action-bar-format"
     * config section and the matching language key.
     */
    private String actionBarFormat(Player player) {
        // For example, with an economy this uses the section key "with-economy" and the language
        // key "action-bar.format.with-economy".
        String key = economyEnabled ? "with-economy" : "without-economy";
        return languageManager.overrideString(player, getConfig().getConfigurationSection("action-bar-format"),
                key, "action-bar.format." + key);
    }

    public void reloadPlugin() {
        // reloadPlugin restarts the timers so that a changed update interval takes effect.
        loadConfig();
        startTasks();
    }

    private void updateActionBar(Player player) {
        if (player == null) return;
        // When the stats manager reports the bar off, nothing is sent, not even a cached message.
        if (!statsManager.isActionBarEnabled(player.getUniqueId())) return;

        // A cache hit skips placeholder resolution and MiniMessage parsing entirely, so the values
        // shown can be as old as the cached entry.
        Component cached = actionBarCache.get(player.getUniqueId());
        if (cached != null) {
            player.sendActionBar(cached);
            return;
        }

        try {
            // If no entry is cached, this loads the data synchronously through the database
            // manager on the current tick.
            PlayerData playerData = getPlayerData(player.getUniqueId());
            // The plugin's own tokens are replaced before PlaceholderAPI runs. The K/D value is
            // kills divided by deaths, or the kill count when there are no deaths: for example, 7
            // and 2 give "3.50", and 5 and 0 give "5.00".
            String message = actionBarFormat(player)
                    .replace("%player_kills%", String.valueOf(playerData.getKills()))
                    .replace("%player_mob_kills%", String.valueOf(playerData.getMobKills()))
                    .replace("%player_deaths%", String.valueOf(playerData.getDeaths()))
                    .replace("%player_blocks_mined%", String.valueOf(playerData.getBlocksMined()))
                    .replace("%player_kdr%", String.format("%.2f", playerData.getKDRatio()));
            if (economyEnabled) {
                // Without an economy, this token stays in the text for PlaceholderAPI to resolve,
                // if it can.
                message = message.replace("%vault_eco_balance%", String.format("%.2f", econ.getBalance(player)));
            }
            message = PlaceholderAPI.setPlaceholders(player, message);
            Component rendered = miniMessage.deserialize(message);
            actionBarCache.put(player.getUniqueId(), rendered);
            player.sendActionBar(rendered);
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "Error updating action bar for " + player.getName(), e);
        }
    }

    /** Returns the cached data, loading it from the stored data when none is cached. */
    public PlayerData getPlayerData(UUID playerUUID) {
        // This caches an entry for any UUID asked about, including players who are offline.
        return playerDataCache.computeIfAbsent(playerUUID, databaseManager::loadPlayerData);
    }

    /** Question-only cache lookup. Nobody creates an in-memory player by merely asking if one exists. */
    public boolean hasCachedPlayerData(UUID playerUUID) {
        return playerDataCache.containsKey(playerUUID);
    }

    /** Unconditionally stores the given data in the cache. */
    public void cachePlayerData(UUID playerUUID, PlayerData data) {
        playerDataCache.put(playerUUID, data);
    }

    /**
     * Removes the player's {@link PlayerData} from the in-memory cache and
     * invalidates their action-bar cache entry, unless the player is online.
     */
    public void uncachePlayerData(UUID playerUUID) {
        // A player who rejoined before this ran keeps their cached data.
        if (Bukkit.getPlayer(playerUUID) != null) {
            return; // Player is online again
        }
        playerDataCache.remove(playerUUID);
        // The rendered bar is dropped as well, so a stale message is never reused.
        actionBarCache.invalidate(playerUUID);
    }

    /**
     * Drops a player's pre-rendered action-bar message so the next refresh
     * re-formats against the current state.
     */
    public void invalidateActionBarCache(UUID playerUUID) {
        actionBarCache.invalidate(playerUUID);
    }

    /** Runs the task asynchronously, or directly once the plugin is no longer enabled. */
    public void runAsync(Runnable task) {
        // Bukkit's scheduler refuses tasks from a plugin that is not enabled, so during shutdown
        // the task runs inline on the calling thread and blocks it until finished.
        if (!isEnabled()) { task.run(); return; }
        getServer().getScheduler().runTaskAsynchronously(this, task);
    }

    public static PlayerStats getInstance() {
        // This is null until onEnable has run.
        return instance;
    }

    public Economy getEconomy() {
        // This is null when Vault or an economy provider is missing; check isEconomyEnabled first.
        return econ;
    }

    public boolean isEconomyEnabled() {
        return economyEnabled;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ActionBarCache getActionBarCache() {
        return actionBarCache;
    }

    public ConfirmationManager getConfirmationManager() {
        return confirmationManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public StatisticsManager getStatsManager() {
        return statsManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    public GUIManager getGuiManager() {
        return guiManager;
    }

    public MilestoneManager getMilestoneManager() {
        return milestoneManager;
    }
}
