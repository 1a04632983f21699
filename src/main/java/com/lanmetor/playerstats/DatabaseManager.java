/*
 * Keeps every player's statistics in one YAML file, playerdata.yml in the plugin data folder, with
 * each player's values under "players.<uuid>.". The whole file is held in memory as dataConfig.
 * The save methods change that tree and then rewrite the file, loadPlayerData builds a PlayerData
 * from it, and getTopPlayers ranks all stored players by one stat. Each access to dataConfig runs
 * inside synchronized (lock), and the constructor loads the file, so the tree exists before any
 * other method runs.
 */
package com.lanmetor.playerstats;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DatabaseManager {
    private final PlayerStats plugin;
    private File dataFile;
    /**
     * Replaced as a whole by reloadData, so never keep a reference to it outside the lock.
     */
    private FileConfiguration dataConfig;
    // Serialises all access to dataConfig.
    private final Object lock = new Object();
    
    public DatabaseManager(PlayerStats plugin) {
        this.plugin = plugin;
        initialize();
    }
    
    /**
     * The bundled resource is copied only when the file is absent, and saveResource is called with
     * replace set to false, so existing player data is never overwritten here.
     */
    public void initialize() {
        // Create data file from the bundled resource if missing
        dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
        if (!dataFile.exists()) {
            plugin.saveResource("playerdata.yml", false);
        }
        reloadData();
    }
    
    /**
     * Rereads the data file from disk. In-memory changes that never reached the file, for example
     * after a failed save, are dropped.
     */
    public void reloadConfig() {
        // Reload data
        reloadData();
    }
    
    private void reloadData() {
        synchronized (lock) {
            // loadConfiguration builds a new tree, and the swap happens under the lock, so a
            // concurrent save or load works on either the old tree or the new one, never a mix.
            dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        }
    }
    
    /**
     * All getters are read before the lock is taken, so the lock is never held while reading
     * PlayerData. Only the file write happens under it.
     */
    public void savePlayerData(PlayerData data) {
        String uuid = data.getPlayerUUID().toString();
        String path = "players." + uuid + ".";

        // Read the player's values first, then update the config and write the
        // file under the lock.
        int kills = data.getKills();
        int mobKills = data.getMobKills();
        int deaths = data.getDeaths();
        int blocksMined = data.getBlocksMined();
        long playtime = data.getPlaytime();
        Map<String, Integer> achievements = data.getAchievements();
        Map<String, Double> customStats = data.getCustomStats();

        synchronized (lock) {
            dataConfig.set(path + "kills", kills);
            dataConfig.set(path + "mob_kills", mobKills);
            dataConfig.set(path + "deaths", deaths);
            dataConfig.set(path + "blocks_mined", blocksMined);
            dataConfig.set(path + "playtime", playtime);

            writeCrystalStats(path, data);

            // Save achievements
            dataConfig.set(path + "achievements", null); // Clear existing
            for (Map.Entry<String, Integer> entry : achievements.entrySet()) {
                dataConfig.set(path + "achievements." + entry.getKey(), entry.getValue());
            }

            // Save custom stats
            dataConfig.set(path + "custom_stats", null); // Clear existing
            for (Map.Entry<String, Double> entry : customStats.entrySet()) {
                dataConfig.set(path + "custom_stats." + entry.getKey(), entry.getValue());
            }

            // save rewrites the entire file, including every other player. A failure is only
            // logged, and the changed values stay in memory until a later save writes them out.
            try {
                dataConfig.save(dataFile);
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not save player data for " + uuid, e);
            }
        }
    }

    /**
     * Saves all provided players with a single file write.
     */
    public void savePlayerDataBatch(Iterable<PlayerData> players) {
        // Writes the same keys as savePlayerData, so the two key lists must stay in step. All
        // players share one lock hold and one file write.
        synchronized (lock) {
            boolean any = false;
            for (PlayerData data : players) {
                String path = "players." + data.getPlayerUUID() + ".";
                dataConfig.set(path + "kills", data.getKills());
                dataConfig.set(path + "mob_kills", data.getMobKills());
                dataConfig.set(path + "deaths", data.getDeaths());
                dataConfig.set(path + "blocks_mined", data.getBlocksMined());
                dataConfig.set(path + "playtime", data.getPlaytime());
                writeCrystalStats(path, data);
                dataConfig.set(path + "achievements", null);
                for (Map.Entry<String, Integer> entry : data.getAchievements().entrySet()) {
                    dataConfig.set(path + "achievements." + entry.getKey(), entry.getValue());
                }
                dataConfig.set(path + "custom_stats", null);
                for (Map.Entry<String, Double> entry : data.getCustomStats().entrySet()) {
                    dataConfig.set(path + "custom_stats." + entry.getKey(), entry.getValue());
                }
                any = true;
            }
            // An empty iterable changes nothing, so no file write happens.
            if (!any) return;
            try {
                dataConfig.save(dataFile);
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not save player data", e);
            }
        }
    }

    /** Writes the crystal-era counters; caller holds {@link #lock}. */
    private void writeCrystalStats(String path, PlayerData data) {
        dataConfig.set(path + "crystals_placed", data.getCrystalsPlaced());
        dataConfig.set(path + "crystal_kills", data.getCrystalKills());
        dataConfig.set(path + "totems_popped", data.getTotemsPopped());
        dataConfig.set(path + "totems_forced", data.getTotemsForced());
        dataConfig.set(path + "anchors_used", data.getAnchorsUsed());
        dataConfig.set(path + "current_streak", data.getCurrentStreak());
        dataConfig.set(path + "best_streak", data.getBestStreak());
        dataConfig.set(path + "best_kdr", data.getBestKDRatio());
    }
    
    /**
     * Never returns null. A UUID with no stored entry gets every counter at 0 and empty
     * achievement and custom-stat maps.
     */
    public PlayerData loadPlayerData(UUID playerUUID) {
        PlayerData data = new PlayerData(playerUUID);
        String path = "players." + playerUUID + ".";
        synchronized (lock) {
            // Load basic stats
            data.setKills(dataConfig.getInt(path + "kills", 0));
            data.setMobKills(dataConfig.getInt(path + "mob_kills", 0));
            data.setDeaths(dataConfig.getInt(path + "deaths", 0));
            data.setBlocksMined(dataConfig.getInt(path + "blocks_mined", 0));
            data.setPlaytime(dataConfig.getLong(path + "playtime", 0));

            // Load crystal-era counters
            data.setCrystalsPlaced(dataConfig.getInt(path + "crystals_placed", 0));
            data.setCrystalKills(dataConfig.getInt(path + "crystal_kills", 0));
            data.setTotemsPopped(dataConfig.getInt(path + "totems_popped", 0));
            data.setTotemsForced(dataConfig.getInt(path + "totems_forced", 0));
            data.setAnchorsUsed(dataConfig.getInt(path + "anchors_used", 0));
            data.setCurrentStreak(dataConfig.getInt(path + "current_streak", 0));
            data.setBestStreak(dataConfig.getInt(path + "best_streak", 0));
            data.setBestKDRatio(dataConfig.getDouble(path + "best_kdr", 0));

            // Load achievements
            ConfigurationSection achievementsSection = dataConfig.getConfigurationSection(path + "achievements");
            if (achievementsSection != null) {
                // getKeys(false) returns only the direct children of the section, so each key
                // becomes one achievement name.
                for (String key : achievementsSection.getKeys(false)) {
                    data.setAchievementCount(key, achievementsSection.getInt(key));
                }
            }

            // Load custom stats
            ConfigurationSection customStatsSection = dataConfig.getConfigurationSection(path + "custom_stats");
            if (customStatsSection != null) {
                for (String key : customStatsSection.getKeys(false)) {
                    data.setCustomStat(key, customStatsSection.getDouble(key));
                }
            }
        }

        return data;
    }
    
    /**
     * Runs synchronously: the callback is called on the calling thread before this method returns.
     * An unrecognised statType leaves every value at 0, so every player is skipped and the
     * callback gets an empty list.
     */
    public void getTopPlayers(String statType, int limit, TopPlayersCallback callback) {
        Map<UUID, Double> playerStats = new HashMap<>();
        // Collect under the lock; sort and deliver the callback outside it.
        synchronized (lock) {
            ConfigurationSection playersSection = dataConfig.getConfigurationSection("players");
            if (playersSection != null) {
                for (String uuidString : playersSection.getKeys(false)) {
                    try {
                        UUID uuid = UUID.fromString(uuidString);
                        ConfigurationSection playerSection = playersSection.getConfigurationSection(uuidString);
                        if (playerSection == null) {
                            continue;
                        }

                        double value = 0;
                        switch (statType.toLowerCase()) {
                            case "kills": value = playerSection.getInt("kills", 0); break;
                            case "mobs": value = playerSection.getInt("mob_kills", 0); break;
                            case "deaths": value = playerSection.getInt("deaths", 0); break;
                            case "kdr":
                                int kills = playerSection.getInt("kills", 0);
                                int deaths = playerSection.getInt("deaths", 0);
                                // With no deaths the ratio is the kill count. For example, 7 kills
                                // and 0 deaths gives 7, and 7 kills and 2 deaths gives 3.5.
                                value = deaths == 0 ? kills : (double) kills / deaths;
                                break;
                            case "blocks": value = playerSection.getInt("blocks_mined", 0); break;
                            case "crystals": value = playerSection.getInt("crystals_placed", 0); break;
                            case "crystal_kills": value = playerSection.getInt("crystal_kills", 0); break;
                            // "totems" ranks totems_forced, while "totems_popped" ranks
                            // totems_popped.
                            case "totems": value = playerSection.getInt("totems_forced", 0); break;
                            case "totems_popped": value = playerSection.getInt("totems_popped", 0); break;
                            case "anchors": value = playerSection.getInt("anchors_used", 0); break;
                            // "streak" ranks best_streak, not current_streak.
                            case "streak": value = playerSection.getInt("best_streak", 0); break;
                            case "playtime": value = playerSection.getLong("playtime", 0); break;
                        }

                        // Skip players with no value for this stat.
                        if (value > 0) {
                            playerStats.put(uuid, value);
                        }
                    } catch (IllegalArgumentException ignored) {
                        // Skip entries that are not valid player UUIDs.
                    }
                }
            }
        }

        // Sort and return top players
        List<Map.Entry<UUID, Double>> sortedStats = new ArrayList<>(playerStats.entrySet());
        // Highest value first. Players with equal values keep the order they came out of the
        // HashMap, which is not defined.
        sortedStats.sort(Map.Entry.<UUID, Double>comparingByValue().reversed());
        
        List<LeaderboardEntry> entries = new ArrayList<>();
        // A limit of zero or less gives an empty list.
        for (int i = 0; i < Math.min(limit, sortedStats.size()); i++) {
            Map.Entry<UUID, Double> entry = sortedStats.get(i);
            entries.add(new LeaderboardEntry(entry.getKey(), entry.getValue()));
        }
        
        callback.onComplete(entries);
    }
    
    /**
     * Receives the ranked leaderboard entries, highest first.
     */
    public interface TopPlayersCallback {
        void onComplete(List<LeaderboardEntry> entries);
    }
}
