/*
 * Handles the /pstats command and its tab completion. onCommand lowercases the first argument and
 * sends it to one handler per subcommand. Each handler checks the sender type and permission
 * before acting, and every handler returns true, so Bukkit never prints its own usage text.
 * Handlers reach player data, the statistics, leaderboard, confirmation and GUI managers through
 * the plugin instance, and all text is sent by message key through the language manager. A reset
 * by a player without the bypass permission is handed to the confirmation manager, which the
 * confirm and cancel subcommands then act on.
 */
package com.lanmetor.playerstats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PlayerStatsCommand implements CommandExecutor, TabCompleter {

    private final PlayerStats plugin;

    public PlayerStatsCommand(PlayerStats plugin) {
        this.plugin = plugin;
    }

    /**
     * The language manager is fetched from the plugin on every use instead of being kept in a
     * field, so whatever instance the plugin returns at that moment is the one used.
     */
    private LanguageManager lang() {
        return plugin.getLanguageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /pstats shows the help list and still counts as handled.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Locale.ROOT keeps matching independent of the server locale, so "STATS" and "Stats" both
        // reach handleStats; any unknown word falls through to the help list.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> handleReload(sender);
            case "stats" -> handleStats(sender, args);
            case "session" -> handleSession(sender);
            case "top" -> handleTop(sender, args);
            case "toggle" -> handleToggle(sender, args);
            case "reset" -> handleReset(sender, args);
            case "confirm" -> handleConfirm(sender);
            case "cancel" -> handleCancel(sender);
            case "gui" -> handleGui(sender);
            case "compare" -> handleCompare(sender, args);
            default -> {
                showHelp(sender);
                yield true;
            }
        };
    }

    private boolean handleReload(CommandSender sender) {
        if (denied(sender, "playerstats.reload"))
            return true;
        // The permission check comes first, so an unprivileged sender only gets the no-permission
        // message and nothing is reloaded.
        plugin.reloadPlugin();
        lang().send(sender, "command.reloaded");
        return true;
    }

    private boolean handleStats(CommandSender sender, String[] args) {
        Player target;
        // With a name argument the target must be an online player matched by exact name, and the
        // sender needs the others permission. Without one, the sender must itself be a player and
        // needs the plain stats permission.
        if (args.length > 1) {
            if (denied(sender, "playerstats.stats.others"))
                return true;
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                lang().send(sender, "command.player-not-found");
                return true;
            }
        } else {
            if (!(sender instanceof Player player)) {
                lang().send(sender, "command.specify-player");
                return true;
            }
            if (denied(sender, "playerstats.stats"))
                return true;
            target = player;
        }

        PlayerData data = plugin.getPlayerData(target.getUniqueId());
        StatisticsManager stats = plugin.getStatsManager();

        lang().send(sender, "command.stats.header", "player", target.getName());
        // Kills, deaths, KDR, blocks and playtime are always listed; mob kills appear only when
        // the "mobs" statistic is enabled.
        stat(sender, "kills", data.getKills());
        if (stats.isStatEnabled("mobs"))
            stat(sender, "mobs", data.getMobKills());
        stat(sender, "deaths", data.getDeaths());
        // Ratios are shown with two decimals, for example 1.5 becomes "1.50".
        stat(sender, "kdr", String.format("%.2f", data.getKDRatio()));
        stat(sender, "blocks", data.getBlocksMined());
        stat(sender, "playtime", formatPlaytime(sender, data.getPlaytime()));

        // The bests section depends on the "kills" statistic being enabled, and the crystal
        // section depends on crystal PvP tracking.
        if (stats.isStatEnabled("kills")) {
            lang().send(sender, "command.stats.bests-header");
            stat(sender, "best_streak", data.getBestStreak());
            stat(sender, "best_kdr", String.format("%.2f", data.getBestKDRatio()));
        }
        if (stats.isTrackCrystalPvp()) {
            lang().send(sender, "command.stats.crystal-header");
            stat(sender, "crystal_kills", data.getCrystalKills());
            stat(sender, "crystals", data.getCrystalsPlaced());
            stat(sender, "totems", data.getTotemsForced());
            stat(sender, "totems_popped", data.getTotemsPopped());
            stat(sender, "anchors", data.getAnchorsUsed());
            // The streak line is built from the format.streak template, filled with the current
            // and best streak.
            stat(sender, "streak", lang().string(sender, "format.streak",
                    "current", data.getCurrentStreak(), "best", data.getBestStreak()));
        }
        return true;
    }

    private boolean handleSession(CommandSender sender) {
        // Only players have a session of their own, so console senders are rejected before the
        // permission check.
        if (!(sender instanceof Player player)) {
            lang().send(sender, "command.players-only");
            return true;
        }
        if (denied(sender, "playerstats.session"))
            return true;
        // The enabled check comes after the permission check, so a sender without permission sees
        // the no-permission message even when sessions are off.
        if (!plugin.getStatsManager().isSessionEnabled()) {
            lang().send(sender, "session.disabled");
            return true;
        }

        SessionStats session = plugin.getPlayerData(player.getUniqueId()).getSession();
        lang().send(sender, "session.header");
        stat(sender, "session_duration", formatPlaytime(sender, session.getDuration()));
        stat(sender, "kills", session.getKills());
        stat(sender, "deaths", session.getDeaths());
        stat(sender, "kdr", String.format("%.2f", session.getKDRatio()));
        stat(sender, "streak", lang().string(sender, "format.streak",
                "current", session.getCurrentStreak(), "best", session.getBestStreak()));
        stat(sender, "blocks", session.getBlocksMined());
        // The multi-kill line is left out until the session has at least one multi-kill.
        if (session.getMultiKills() > 0)
            stat(sender, "multikills", session.getMultiKills());
        return true;
    }

    private boolean handleTop(CommandSender sender, String[] args) {
        if (denied(sender, "playerstats.top"))
            return true;
        // Without a type, the reply lists the types the leaderboard manager reports as available.
        if (args.length < 2) {
            lang().send(sender, "command.specify-type",
                    "types", String.join(", ", plugin.getLeaderboardManager().availableTypes()));
            return true;
        }
        plugin.getLeaderboardManager().displayLeaderboard(sender, args[1].toLowerCase(Locale.ROOT));
        return true;
    }

    private boolean handleToggle(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            lang().send(sender, "command.players-only");
            return true;
        }
        if (args.length < 2) {
            lang().send(sender, "command.specify-toggle");
            return true;
        }
        // "actionbar" is the only option, matched case-insensitively. Its permission is checked
        // only once the option is recognised, so an unknown option gets the unknown-toggle message
        // whatever the sender's permissions.
        if ("actionbar".equalsIgnoreCase(args[1])) {
            if (denied(sender, "playerstats.toggle.actionbar"))
                return true;
            plugin.getStatsManager().toggleActionBar(player);
        } else {
            lang().send(sender, "command.unknown-toggle");
        }
        return true;
    }

    private boolean handleReset(CommandSender sender, String[] args) {
        if (denied(sender, "playerstats.reset"))
            return true;
        if (args.length < 2) {
            lang().send(sender, "command.specify-reset-target");
            return true;
        }

        // An online exact-name match is tried first. Otherwise the name is looked up as an offline
        // player and accepted only if that player has joined before, so names never seen on the
        // server are rejected.
        OfflinePlayer target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            target = Bukkit.getOfflinePlayer(args[1]);
            if (!target.hasPlayedBefore()) {
                lang().send(sender, "command.player-not-found");
                return true;
            }
        }

        // An offline player's name can be null, so the typed name serves as the display name in
        // that case.
        String targetName = target.getName() == null ? args[1] : target.getName();
        // A player without the bypass permission only places a pending request with the
        // confirmation manager. Console senders and bypass holders reset immediately below.
        if (sender instanceof Player requester && !sender.hasPermission("playerstats.bypass.confirmation")) {
            plugin.getConfirmationManager().requestReset(requester, target.getUniqueId(), targetName);
            return true;
        }

        plugin.getStatsManager().resetStats(target.getUniqueId());
        lang().send(sender, "command.reset-done", "player", targetName);
        return true;
    }

    private boolean handleConfirm(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            lang().send(sender, "command.players-only");
            return true;
        }
        if (denied(sender, "playerstats.confirm"))
            return true;
        // Confirm and cancel pass the player to the confirmation manager, which acts on any
        // request placed for this player through handleReset.
        plugin.getConfirmationManager().confirm(player);
        return true;
    }

    private boolean handleCancel(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            lang().send(sender, "command.players-only");
            return true;
        }
        if (denied(sender, "playerstats.cancel"))
            return true;
        plugin.getConfirmationManager().cancel(player);
        return true;
    }

    private boolean handleGui(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            lang().send(sender, "command.players-only");
            return true;
        }
        if (denied(sender, "playerstats.gui"))
            return true;
        plugin.getGuiManager().openMainMenu(player);
        return true;
    }

    private boolean handleCompare(CommandSender sender, String[] args) {
        if (denied(sender, "playerstats.compare"))
            return true;
        if (args.length < 3) {
            lang().send(sender, "command.compare.usage");
            return true;
        }

        // Both players must be online and match their names exactly; if either is missing, nothing
        // is printed but the not-found message.
        Player player1 = Bukkit.getPlayerExact(args[1]);
        Player player2 = Bukkit.getPlayerExact(args[2]);
        if (player1 == null || player2 == null) {
            lang().send(sender, "command.compare.not-found");
            return true;
        }

        PlayerData data1 = plugin.getPlayerData(player1.getUniqueId());
        PlayerData data2 = plugin.getPlayerData(player2.getUniqueId());

        lang().send(sender, "command.compare.header", "player1", player1.getName(), "player2", player2.getName());
        // Every value is widened to double, so each line shows two decimals (12 kills shows as
        // "12.00"), and playtime is compared and printed as raw seconds, not hours and minutes.
        compareStats(sender, "kills", data1.getKills(), data2.getKills());
        compareStats(sender, "mobs", data1.getMobKills(), data2.getMobKills());
        compareStats(sender, "deaths", data1.getDeaths(), data2.getDeaths());
        compareStats(sender, "kdr", data1.getKDRatio(), data2.getKDRatio());
        compareStats(sender, "blocks", data1.getBlocksMined(), data2.getBlocksMined());
        compareStats(sender, "playtime", data1.getPlaytime(), data2.getPlaytime());
        return true;
    }

    private void compareStats(CommandSender sender, String type, double val1, double val2) {
        // The key is chosen from the first player's side: 3 against 5 picks format.lower, 5
        // against 3 picks format.higher, and equal values pick format.equal.
        String winnerKey = val1 > val2 ? "format.higher" : val2 > val1 ? "format.lower" : "format.equal";
        lang().send(sender, "command.compare.line",
                "label", lang().statName(sender, type),
                "first", String.format("%.2f", val1),
                "winner", lang().string(sender, winnerKey),
                "second", String.format("%.2f", val2));
    }

    /**
     * Stats, top, toggle, gui and compare are always listed. Session appears only when sessions
     * are enabled, and reload, reset, confirm and cancel only for senders holding the matching
     * permission.
     */
    private void showHelp(CommandSender sender) {
        lang().send(sender, "command.help.header");
        usage(sender, "/pstats stats [player]", "stats");
        if (plugin.getStatsManager().isSessionEnabled())
            usage(sender, "/pstats session", "session");
        usage(sender, "/pstats top <statistic>", "top");
        usage(sender, "/pstats toggle <option>", "toggle");
        usage(sender, "/pstats gui", "gui");
        usage(sender, "/pstats compare <player1> <player2>", "compare");
        if (sender.hasPermission("playerstats.reload"))
            usage(sender, "/pstats reload", "reload");
        if (sender.hasPermission("playerstats.reset")) {
            usage(sender, "/pstats reset <player>", "reset");
            usage(sender, "/pstats confirm", "confirm");
            usage(sender, "/pstats cancel", "cancel");
        }
    }

    /**
     * The description key is built from the short key, so "top" reads the message
     * command.help.top.
     */
    private void usage(CommandSender sender, String usage, String key) {
        lang().send(sender, "command.help.line",
                "usage", usage,
                "description", lang().string(sender, "command.help." + key));
    }

    private void stat(CommandSender sender, String type, Object value) {
        lang().send(sender, "command.stats.line",
                "label", lang().statName(sender, type),
                "value", value);
    }

    /**
     * Returns true when the permission is missing, after sending the message, so each caller can
     * return at once.
     */
    private boolean denied(CommandSender sender, String permission) {
        if (sender.hasPermission(permission))
            return false;
        lang().send(sender, "command.no-permission");
        return true;
    }

    /**
     * Integer division splits the seconds and drops leftover seconds: 3725 gives 1 hour and (125 /
     * 60) = 2 minutes.
     */
    private String formatPlaytime(CommandSender sender, long seconds) {
        return lang().string(sender, "format.playtime",
                "hours", seconds / 3600,
                "minutes", (seconds % 3600) / 60);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // Stats is offered to everyone. Each other subcommand is offered only when the sender
            // holds its permission, and session also requires sessions to be enabled.
            completions.add("stats");
            if (plugin.getStatsManager().isSessionEnabled() && sender.hasPermission("playerstats.session"))
                completions.add("session");
            if (sender.hasPermission("playerstats.top"))
                completions.add("top");
            if (sender.hasPermission("playerstats.toggle.actionbar"))
                completions.add("toggle");
            if (sender.hasPermission("playerstats.gui"))
                completions.add("gui");
            if (sender.hasPermission("playerstats.compare"))
                completions.add("compare");
            if (sender.hasPermission("playerstats.reload"))
                completions.add("reload");
            if (sender.hasPermission("playerstats.reset")) {
                completions.add("reset");
                completions.add("confirm");
                completions.add("cancel");
            }
        } else if (args.length == 2) {
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "stats", "reset", "compare" -> {
                    // Returning null makes Bukkit fall back to completing online player names,
                    // which these subcommands take as their argument.
                    return null;
                }
                case "top" -> completions.addAll(plugin.getLeaderboardManager().availableTypes());
                case "toggle" -> completions.add("actionbar");
                default -> {
                    // The other subcommands take no second argument, so an empty list suppresses
                    // player-name completion.
                    return List.of();
                }
            }
        } else if (args.length == 3 && "compare".equalsIgnoreCase(args[0])) {
            // The second player of compare also gets Bukkit's player-name completion.
            return null;
        } else {
            return List.of();
        }

        // Only the last argument is matched, case-insensitively, so typing "to" as the first
        // argument leaves "top" and "toggle".
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        return completions.stream()
                .filter(c -> c.toLowerCase(Locale.ROOT).startsWith(prefix))
                .collect(Collectors.toList());
    }
}
