/*
 * Forwards Bukkit events to the statistics manager, which is fetched from the plugin anew on each
 * event rather than held here. The pre-login handler runs on the asynchronous login thread and
 * only starts loading data for logins that are still allowed. Join and quit use the default
 * priority. The remaining handlers use MONITOR, the last priority, so the manager sees each
 * event's final state after other plugins have acted. All of them except the two death handlers
 * also set ignoreCancelled, so cancelled actions are never passed on.
 */
package com.lanmetor.playerstats;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final PlayerStats plugin;

    public PlayerListener(PlayerStats plugin) {
        this.plugin = plugin;
    }

    /** Starts loading the player's data while the UUID is already known. */
    @EventHandler
    public void onAsyncPreLogin(AsyncPlayerPreLoginEvent event) {
        // A result other than ALLOWED means the player will not join, so no data is preloaded for
        // them.
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) return;
        // Only the UUID is available at this point, because no Player object exists yet during
        // pre-login.
        plugin.getStatsManager().preloadPlayerData(event.getUniqueId());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.getStatsManager().onPlayerJoin(event);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getStatsManager().onPlayerQuit(event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        plugin.getStatsManager().onPlayerDeath(event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(EntityDeathEvent event) {
        plugin.getStatsManager().onEntityDeath(event);
    }

    /**
     * Because of ignoreCancelled, a break that another plugin cancelled reaches the manager at no
     * priority and is not counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        plugin.getStatsManager().onBlockBreak(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPlace(EntityPlaceEvent event) {
        plugin.getStatsManager().onEntityPlace(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        plugin.getStatsManager().onEntityDamageByEntity(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        plugin.getStatsManager().onEntityDamage(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        plugin.getStatsManager().onPlayerInteract(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityResurrect(EntityResurrectEvent event) {
        plugin.getStatsManager().onEntityResurrect(event);
    }
}
