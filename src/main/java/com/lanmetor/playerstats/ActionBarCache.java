package com.lanmetor.playerstats;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

/**
 * Rendered action-bar messages per player, each kept for a set number of milliseconds so the timer
 * can resend it without resolving stats and placeholders again. Concurrent, because quits uncache
 * players from async tasks.
 */
public class ActionBarCache {

    /** A rendered message and the time (millis) it stops being served. */
    private record Entry(Component message, long expiresAt) { }

    private final Map<UUID, Entry> entries = new ConcurrentHashMap<>();
    /** Volatile because reloads change it while the timer reads it. */
    private volatile long durationMillis;

    public ActionBarCache(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /** Applies to messages put from now on; those already cached keep their expiry. */
    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /** The cached message, or null when there is none or it has expired. */
    public Component get(UUID uuid) {
        Entry entry = entries.get(uuid);
        if (entry == null) return null;
        if (System.currentTimeMillis() >= entry.expiresAt()) {
            // Removes only this entry, so a message put meanwhile survives.
            entries.remove(uuid, entry);
            return null;
        }
        return entry.message();
    }

    public void put(UUID uuid, Component message) {
        entries.put(uuid, new Entry(message, System.currentTimeMillis() + durationMillis));
    }

    public void invalidate(UUID uuid) {
        entries.remove(uuid);
    }

    /** Drops every expired message, so players who stopped being refreshed don't stay cached. */
    public void cleanupExpired() {
        long now = System.currentTimeMillis();
        entries.values().removeIf(entry -> now >= entry.expiresAt());
    }

    public void clearAll() {
        entries.clear();
    }
}
