/*
 * Serves player statistics to PlaceholderAPI under the identifier "playerstats". onRequest
 * lowercases the parameter and handles the top_name_, top_value_ and rank_ prefixes through the
 * leaderboard's cached results. For all other keys it loads the player's data and maps fixed keys
 * to values, with the session_, custom_ and achievement_ prefixes handled in the default branch.
 * Data comes from the plugin cache when present and otherwise from the database manager, so
 * offline players can be queried too. A null return marks an unknown placeholder, and persist
 * returning true keeps the expansion registered across PlaceholderAPI reloads.
 */
package com.lanmetor.playerstats;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public class PlayerStatsExpansion extends PlaceholderExpansion {

    private final PlayerStats plugin;

    public PlayerStatsExpansion(PlayerStats plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "playerstats";
    }

    @Override
    public String getAuthor() {
        // Several authors in the plugin description are joined into one comma-separated string.
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Lowercasing makes every key case-insensitive; leaderboard type names and custom and
        // achievement names are passed on in lowercase too.
        String key = params.toLowerCase(Locale.ROOT);

        if (key.startsWith("top_name_"))
            return topEntry(player, key.substring("top_name_".length()), true);
        if (key.startsWith("top_value_"))
            return topEntry(player, key.substring("top_value_".length()), false);
        if (key.startsWith("rank_")) {
            // A rank requested without a player yields "0" instead of null.
            if (player == null)
                return "0";
            return String.valueOf(plugin.getLeaderboardManager().rankOf(
                    key.substring("rank_".length()), player.getUniqueId()));
        }

        // A null player, or no data from the cache or the database, yields null.
        PlayerData data = lookup(player);
        if (data == null)
            return null;

        return switch (key) {
            case "kills" -> String.valueOf(data.getKills());
            case "mob_kills" -> String.valueOf(data.getMobKills());
            case "deaths" -> String.valueOf(data.getDeaths());
            case "kdr" -> String.format("%.2f", data.getKDRatio());
            case "blocks_mined", "blocks" -> String.valueOf(data.getBlocksMined());
            case "best_kdr" -> String.format("%.2f", data.getBestKDRatio());
            case "crystals_placed" -> String.valueOf(data.getCrystalsPlaced());
            case "crystal_kills" -> String.valueOf(data.getCrystalKills());
            case "totems_forced" -> String.valueOf(data.getTotemsForced());
            case "totems_popped" -> String.valueOf(data.getTotemsPopped());
            case "anchors_used" -> String.valueOf(data.getAnchorsUsed());
            case "streak" -> String.valueOf(data.getCurrentStreak());
            case "best_streak" -> String.valueOf(data.getBestStreak());
            case "achievements" -> String.valueOf(data.getAchievements().size());
            case "playtime", "playtime_formatted" -> formatPlaytime(player, data.getPlaytime());
            case "playtime_seconds" -> String.valueOf(data.getPlaytime());
            case "playtime_hours" -> String.valueOf(data.getPlaytime() / 3600);
            case "playtime_minutes" -> String.valueOf((data.getPlaytime() % 3600) / 60);
            // The player cannot be null here, because lookup returns null data for a null player
            // and that case returned above.
            case "actionbar" -> plugin.getStatsManager().isActionBarEnabled(player.getUniqueId())
                    ? "enabled"
                    : "disabled";
            default -> {
                if (key.startsWith("session_"))
                    yield sessionValue(player, data, key);
                if (key.startsWith("custom_"))
                    yield String.format("%.2f", data.getCustomStat(key.substring("custom_".length())));
                if (key.startsWith("achievement_"))
                    yield String.valueOf(data.getAchievementCount(key.substring("achievement_".length())));
                yield null;
            }
        };
    }

    private String topEntry(OfflinePlayer viewer, String suffix, boolean wantName) {
        // suffix is "<type>_<rank>"
        int split = suffix.lastIndexOf('_');
        // Rejects a suffix with no underscore, an empty type ("_3") or an empty rank ("kills_").
        if (split <= 0 || split == suffix.length() - 1)
            return null;

        String type = suffix.substring(0, split);
        int rank;
        try {
            rank = Integer.parseInt(suffix.substring(split + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        // Ranks start at 1, so zero and negative ranks are rejected.
        if (rank < 1)
            return null;

        List<LeaderboardEntry> entries = plugin.getLeaderboardManager().getCached(type);
        // When the type has no cached list, or the list is shorter than the rank, a filler of "-"
        // or "0" is returned instead of null.
        if (entries == null || entries.size() < rank)
            return wantName ? "-" : "0";

        // Ranks are 1-based, so rank 1 is list index 0.
        LeaderboardEntry entry = entries.get(rank - 1);
        if (!wantName)
            return plugin.getLeaderboardManager().formatValue(
                    viewer == null ? null : viewer.getPlayer(), type, entry.getValue());

        // The name is resolved from the stored UUID; a name the server does not know shows as "-".
        String name = plugin.getServer().getOfflinePlayer(entry.getUuid()).getName();
        return name != null ? name : "-";
    }

    private PlayerData lookup(OfflinePlayer player) {
        if (player == null)
            return null;
        UUID uuid = player.getUniqueId();
        // Cached data is preferred; otherwise the player's data is read from the database on each
        // request.
        if (plugin.hasCachedPlayerData(uuid))
            return plugin.getPlayerData(uuid);
        return plugin.getDatabaseManager().loadPlayerData(uuid);
    }

    private String sessionValue(OfflinePlayer player, PlayerData data, String key) {
        // Session values exist only for online players, so offline players get "0" for every
        // session key.
        if (player == null || !player.isOnline())
            return "0";
        SessionStats session = data.getSession();
        return switch (key) {
            case "session_kills" -> String.valueOf(session.getKills());
            case "session_deaths" -> String.valueOf(session.getDeaths());
            case "session_kdr" -> String.format("%.2f", session.getKDRatio());
            case "session_streak" -> String.valueOf(session.getCurrentStreak());
            case "session_best_streak" -> String.valueOf(session.getBestStreak());
            case "session_blocks" -> String.valueOf(session.getBlocksMined());
            case "session_multikills" -> String.valueOf(session.getMultiKills());
            case "session_duration" -> formatPlaytime(player, session.getDuration());
            default -> null;
        };
    }

    private String formatPlaytime(OfflinePlayer player, long seconds) {
        // getPlayer() is null for an offline player, so the language lookup then gets no online
        // player.
        return plugin.getLanguageManager().string(player.getPlayer(), "format.playtime",
                "hours", seconds / 3600,
                "minutes", (seconds % 3600) / 60);
    }
}
