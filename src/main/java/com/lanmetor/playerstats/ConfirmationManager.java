package com.lanmetor.playerstats;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles confirmation prompts for destructive commands such as stats reset.
 * Each request expires after a configurable timeout, and requesting,
 * confirming or cancelling plays a configurable sound on the requesting player.
 */
public class ConfirmationManager {

    /**
     * A pending confirmation. Carries the target's UUID and name as a snapshot —
     * never a Player reference — so the request survives the target going offline
     * before it is confirmed.
     */
    private record Pending(UUID targetUuid, String targetName, BukkitTask timeout) { }

    private final PlayerStats plugin;
    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();

    private int timeoutSeconds;
    private boolean playSound;
    private Sound requestSound;
    private Sound confirmSound;
    private Sound cancelSound;

    public ConfirmationManager(PlayerStats plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    /** Re-reads timing and sound settings from the plugin config. */
    public void reloadConfig() {
        // Floors the timeout at one second. A new value only applies to later requests, since
        // timers already scheduled keep their old delay.
        timeoutSeconds = Math.max(1, plugin.getConfig().getInt("confirmation.timeout", 30));
        playSound = plugin.getConfig().getBoolean("confirmation.play-sound", true);
        requestSound = sound("confirmation.request-sound", Sound.BLOCK_NOTE_BLOCK_PLING);
        confirmSound = sound("confirmation.confirm-sound", Sound.ENTITY_PLAYER_LEVELUP);
        cancelSound = sound("confirmation.cancel-sound", Sound.BLOCK_ANVIL_LAND);
    }

    private Sound sound(String path, Sound fallback) {
        String name = plugin.getConfig().getString(path);
        if (name == null || name.isBlank()) return fallback;
        try {
            // Locale.ROOT keeps upper-casing independent of the server locale. An unknown name
            // logs a warning and falls back instead of failing the reload.
            return Sound.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Unknown sound '" + name + "' for " + path + ", using " + fallback);
            return fallback;
        }
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /** Opens a confirmation request for the given player. */
    public void requestReset(Player requester, UUID targetUuid, String targetName) {
        LanguageManager lang = plugin.getLanguageManager();
        UUID requesterId = requester.getUniqueId();

        // Only one request per requester is allowed. A second request is refused rather than
        // replacing the first, so the first one's timer stays valid.
        if (pending.containsKey(requesterId)) {
            lang.send(requester, "confirmation.already-pending");
            return;
        }

        lang.send(requester, "confirmation.reset.header");
        lang.send(requester, "confirmation.reset.target", "player", targetName);
        lang.send(requester, "confirmation.reset.body");
        lang.send(requester, "confirmation.reset.prompt");
        lang.send(requester, "confirmation.reset.expires", "seconds", timeoutSeconds);
        lang.send(requester, "confirmation.reset.footer");
        play(requester, requestSound);

        // Seconds become server ticks at 20 per second, so 30 s is 600 ticks. The delay is at
        // least 20 ticks, so on the main thread the put below happens before the task can run.
        BukkitTask timeout = Bukkit.getScheduler().runTaskLater(
                plugin, () -> expire(requesterId), timeoutSeconds * 20L);
        pending.put(requesterId, new Pending(targetUuid, targetName, timeout));
    }

    /** Completes a pending reset if one exists for the player. */
    public void confirm(Player player) {
        LanguageManager lang = plugin.getLanguageManager();
        // take removes the entry and cancels its timer first, so expire cannot also report on a
        // request that is being confirmed.
        Pending request = take(player.getUniqueId());

        if (request == null) {
            lang.send(player, "confirmation.none-pending");
            return;
        }

        // Reset by UUID so it works for players that have since gone offline.
        plugin.getStatsManager().resetStats(request.targetUuid());
        lang.send(player, "command.reset-done", "player", request.targetName());
        play(player, confirmSound);

        Player target = Bukkit.getPlayer(request.targetUuid());
        // No separate notice is sent when requesters reset their own stats.
        if (target != null && !target.equals(player)) {
            lang.send(target, "confirmation.reset.notify-target");
        }
        plugin.getLogger().info(player.getName() + " reset statistics for "
                + request.targetName() + " (" + request.targetUuid() + ")");
    }

    /** Cancels a pending reset if one exists for the player. */
    public void cancel(Player player) {
        LanguageManager lang = plugin.getLanguageManager();
        Pending request = take(player.getUniqueId());

        if (request == null) {
            lang.send(player, "confirmation.none-pending");
            return;
        }

        lang.send(player, "confirmation.cancelled");
        play(player, cancelSound);
    }

    public boolean hasPending(UUID requester) {
        return pending.containsKey(requester);
    }

    private Pending take(UUID requester) {
        // The atomic remove means only one of confirm, cancel or expire ever acts on a given
        // request.
        Pending request = pending.remove(requester);
        if (request != null) {
            request.timeout().cancel();
        }
        return request;
    }

    private void expire(UUID requester) {
        // Only act if the request was not already resolved by confirm/cancel.
        if (pending.remove(requester) == null) return;
        Player player = Bukkit.getPlayer(requester);
        // A requester who has gone offline is dropped silently.
        if (player != null) {
            plugin.getLanguageManager().send(player, "confirmation.expired");
        }
    }

    private void play(Player player, Sound sound) {
        if (playSound) {
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        }
    }

    public void clearAll() {
        // Timers are cancelled before clearing so none fires afterwards on an emptied map.
        pending.values().forEach(request -> request.timeout().cancel());
        pending.clear();
    }
}
