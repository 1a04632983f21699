package com.lanmetor.playerstats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Keeps a cached top board and a rank index per stat. Both are rebuilt by updateLeaderboards and
 * wiped by reloadConfig.
 */
public class LeaderboardManager {

    /** Every stat the plugin tracks, in display order. */
    static final List<String> ALL_TYPES = List.of(
            "kills", "mobs", "deaths", "kdr", "blocks", "playtime",
            "crystals", "crystal_kills", "totems", "totems_popped", "anchors", "streak"
    );

    /** How many ranks to remember per stat. */
    private static final int RANK_DEPTH = 1_000;

    private final PlayerStats plugin;

    /** The top {@code display-top} entries per stat. */
    private final Map<String, List<LeaderboardEntry>> cachedLeaderboards = new ConcurrentHashMap<>();
    /** Where each player places, per stat, as far down as {@link #RANK_DEPTH}. */
    private final Map<String, Map<UUID, Integer>> rankIndex = new ConcurrentHashMap<>();
    /**
     * 0 makes the cache count as stale until the first refresh.
     */
    private volatile long lastUpdate = 0L;

    private int updateIntervalMillis;
    private int displayLimit;

    public LeaderboardManager(PlayerStats plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    /** (Re-)reads {@code leaderboards.*} from config.yml. */
    public void reloadConfig() {
        // Seconds to milliseconds, at least 1 s. The default of 60 gives 60000.
        updateIntervalMillis = Math.max(1, plugin.getConfig().getInt("leaderboards.update-interval", 60)) * 1000;
        displayLimit = Math.max(1, plugin.getConfig().getInt("leaderboards.display-top", 10));
        cachedLeaderboards.clear();
        rankIndex.clear();
        lastUpdate = 0L;
    }

    /** How many entries the in-game leaderboard shows. */
    public int getDisplayLimit() {
        return displayLimit;
    }

    /** Cached top entries for a stat, or {@code null} if it hasn't loaded yet. */
    public List<LeaderboardEntry> getCached(String type) {
        // Lowercases before looking up. getTopPlayers does not, so it expects an already-lowercase
        // type.
        return type == null ? null : cachedLeaderboards.get(type.toLowerCase());
    }

    /**
     * Refreshes every enabled stat's leaderboard cache and rank index.
     * Disabled stats are dropped from the cache entirely so nothing serves stale
     * data for a stat that's switched off.
     */
    public void updateLeaderboards() {
        DatabaseManager db = plugin.getDatabaseManager();
        // Fetch deep enough for the rank index. It is at least 1000, and deeper when display-top
        // is larger.
        int depth = Math.max(displayLimit, RANK_DEPTH);

        for (String type : ALL_TYPES) {
            if (!plugin.getStatsManager().isStatEnabled(type)) {
                cachedLeaderboards.remove(type);
                rankIndex.remove(type);
                continue;
            }
            // The callback may run later. Both maps for a type are replaced together there, while
            // lastUpdate below is set without waiting for it.
            db.getTopPlayers(type, depth, entries -> {
                // Only the displayed entries are kept as the cached board.
                cachedLeaderboards.put(type, List.copyOf(
                        entries.subList(0, Math.min(displayLimit, entries.size()))));

                // DB order is rank order, so a position is an index away.
                Map<UUID, Integer> ranks = new HashMap<>();
                // Ranks start at 1. A player in the index but past display-top still gets a rank.
                for (int i = 0; i < entries.size(); i++) ranks.put(entries.get(i).getUuid(), i + 1);
                rankIndex.put(type, Map.copyOf(ranks));
            });
        }
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Where a player places on a stat, or 0 if they're outside the remembered board.
     * Reads the index {@link #updateLeaderboards()} keeps, so it's free to call often.
     */
    public int rankOf(String type, UUID uuid) {
        if (type == null || uuid == null) return 0;
        Map<UUID, Integer> ranks = rankIndex.get(type.toLowerCase());
        if (ranks == null) return 0;
        return ranks.getOrDefault(uuid, 0);
    }

    private boolean isCacheFresh() {
        // A cache never refreshed (lastUpdate 0) is always stale.
        return System.currentTimeMillis() - lastUpdate < updateIntervalMillis;
    }

    /** Fetches the top players via the callback; uses the cache only when it covers {@code limit}. */
    public void getTopPlayers(String type, int limit, DatabaseManager.TopPlayersCallback callback) {
        List<LeaderboardEntry> cached = cachedLeaderboards.get(type);
        // A cached board holds display-top entries at most, so a deeper request always goes to the
        // database.
        if (cached != null && isCacheFresh() && limit <= displayLimit) {
            callback.onComplete(cached.subList(0, Math.min(limit, cached.size())));
            return;
        }

        plugin.getDatabaseManager().getTopPlayers(type, limit, entries -> {
            // Only a fetch at least as deep as the board refreshes the cache, which keeps display-top
            // entries of it.
            if (limit >= displayLimit) {
                cachedLeaderboards.put(type, List.copyOf(entries.subList(0, Math.min(displayLimit, entries.size()))));
                lastUpdate = System.currentTimeMillis();
            }
            callback.onComplete(entries);
        });
    }

    /** Validates the type, then shows the leaderboard to the sender. */
    public void displayLeaderboard(CommandSender sender, String type) {
        if (!isValidLeaderboardType(type)) {
            plugin.getLanguageManager().send(sender, "leaderboard.unknown-type",
                    "types", String.join(", ", availableTypes()));
            return;
        }

        // Lowercased so it matches the cache keys and ALL_TYPES.
        String normalized = type.toLowerCase();
        // Fetched off the main thread, rendered back on it.
        plugin.runAsync(() -> getTopPlayers(normalized, displayLimit,
                entries -> Bukkit.getScheduler().runTask(plugin, () -> render(sender, normalized, entries))));
    }

    private void render(CommandSender sender, String type, List<LeaderboardEntry> entries) {
        LanguageManager lang = plugin.getLanguageManager();

        if (entries == null || entries.isEmpty()) {
            lang.send(sender, "leaderboard.empty");
            return;
        }

        lang.send(sender, "leaderboard.header",
                "count", Math.min(displayLimit, entries.size()),
                "type", lang.statName(sender, type));

        int rank = 1;
        for (LeaderboardEntry entry : entries) {
            String playerName = Bukkit.getOfflinePlayer(entry.getUuid()).getName();
            // Players the server has never seen have no name.
            if (playerName == null) playerName = lang.string(sender, "format.unknown-player");
            lang.send(sender, "leaderboard.entry",
                    "rank", rank++,
                    "player", playerName,
                    "value", formatValue(sender, type, entry.getValue()));
        }
    }

    /** Formats a value for {@code type} in the viewer's language (KDR 2-dp, playtime hours+minutes). */
    public String formatValue(CommandSender viewer, String type, double value) {
        LanguageManager lang = plugin.getLanguageManager();
        return switch (type.toLowerCase()) {
            case "kdr" -> lang.string(viewer, "format.kdr", "value", String.format("%.2f", value));
            case "playtime" -> lang.string(viewer, "format.playtime",
                    "hours", (long) (value / 3600),
                    "minutes", (long) ((value % 3600) / 60));
            // %.0f rounds to the nearest whole number.
            default -> lang.string(viewer, "format.number", "value", String.format("%.0f", value));
        };
    }

    /** {@link #formatValue(CommandSender, String, double)} without a particular viewer. */
    public String formatValue(String type, double value) {
        // A null viewer is not a Player, so with auto it gets the fallback language.
        return formatValue(null, type, value);
    }

    /** The enabled stat types, in display order. */
    public List<String> availableTypes() {
        List<String> out = new ArrayList<>(ALL_TYPES.size());
        for (String type : ALL_TYPES) {
            if (plugin.getStatsManager().isStatEnabled(type)) out.add(type);
        }
        return out;
    }

    private boolean isValidLeaderboardType(String type) {
        // The type is lowercased for the list check. isStatEnabled receives it as given.
        return type != null && ALL_TYPES.contains(type.toLowerCase()) && plugin.getStatsManager().isStatEnabled(type);
    }
}
