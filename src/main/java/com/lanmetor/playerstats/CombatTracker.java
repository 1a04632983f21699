package com.lanmetor.playerstats;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

/**
 * Remembers who recently hurt whom, so a death can be credited to a player even
 * when there was no direct melee — projectiles, end crystals and respawn
 * anchors.
 */
public class CombatTracker {

    /**
     * Origin of the damage that set the victim's last attack.
     */
    public enum Source { DIRECT, PROJECTILE, CRYSTAL, ANCHOR, OTHER }

    /** A recorded attack: who, via what, and when (millis). */
    public record Attack(UUID attacker, Source source, long at) { }

    private final Map<UUID, Attack> lastAttack = new ConcurrentHashMap<>();
    private volatile long windowMillis = 12000L;

    public void setWindowSeconds(int seconds) {
        // Floors the window at one second, so 0 or a negative value gives 1000 ms and 15 gives
        // 15000 ms.
        this.windowMillis = Math.max(1, seconds) * 1000L;
    }

    /** Records an attack. Silently ignores self-damage and null participants. */
    public void record(UUID victim, UUID attacker, Source source) {
        // Self-damage is dropped so that a player's own blast can never credit them with their own
        // death.
        if (victim == null || attacker == null || victim.equals(attacker)) return;
        // Overwrites any earlier entry, so only the latest attacker per victim is kept.
        lastAttack.put(victim, new Attack(attacker, source, System.currentTimeMillis()));
    }

    /** The most recent attack on the victim, or null if none within the window. */
    public Attack recent(UUID victim) {
        Attack attack = lastAttack.get(victim);
        if (attack == null) return null;
        // Expiry is lazy and happens on read. An attack exactly windowMillis old still counts;
        // entries that are never read stay until clear or clearAll.
        if (System.currentTimeMillis() - attack.at() > windowMillis) {
            lastAttack.remove(victim);
            return null;
        }
        return attack;
    }

    public void clear(UUID victim) {
        lastAttack.remove(victim);
    }

    // ---------- End crystals ----------

    /** How long a crystal hit still counts as the blast's detonator. */
    private static final long CRYSTAL_HIT_WINDOW_MS = 5000L;

    /** crystal entity UUID -> who last hit it. */
    private final Map<UUID, Attack> crystalHits = new ConcurrentHashMap<>();

    /**
     * Records a hit on an end crystal, so the explosion that follows can be
     * attributed to this player.
     */
    public void recordCrystalHit(UUID crystal, UUID player) {
        if (crystal == null || player == null) return;
        // Pruning on every hit keeps the map to crystals hit in the last five seconds, even if
        // their explosions never look them up.
        pruneCrystalHits();
        crystalHits.put(crystal, new Attack(player, Source.CRYSTAL, System.currentTimeMillis()));
    }

    /** Who hit this crystal recently enough to have detonated it, or null. */
    public UUID crystalDetonator(UUID crystal) {
        Attack hit = crystalHits.get(crystal);
        if (hit == null) return null;
        if (System.currentTimeMillis() - hit.at() > CRYSTAL_HIT_WINDOW_MS) {
            crystalHits.remove(crystal);
            return null;
        }
        return hit.attacker();
    }

    private void pruneCrystalHits() {
        long now = System.currentTimeMillis();
        crystalHits.entrySet().removeIf(e -> now - e.getValue().at() > CRYSTAL_HIT_WINDOW_MS);
    }

    // ---------- Respawn anchors ----------

    /** How long (in milliseconds) a charge still counts as an anchor kill. */
    private static final long ANCHOR_WINDOW_MS = 2000L;
    private static final double ANCHOR_RADIUS = 10.0;

    /** A player charged an anchor at this spot. */
    private record AnchorBlast(UUID player, Location where, long at) { }

    /**
     * Recent anchor charges. An anchor death is only credited when a player
     * charged an anchor within {@link #ANCHOR_RADIUS} of the victim shortly
     * before it blew.
     */
    private final List<AnchorBlast> anchorBlasts = new CopyOnWriteArrayList<>();

    public void recordAnchorBlast(UUID player, Location where) {
        pruneAnchors();
        // Stores a copy, so the caller changing its Location later cannot move the recorded spot.
        anchorBlasts.add(new AnchorBlast(player, where.clone(), System.currentTimeMillis()));
    }

    /** The player whose anchor was charged near this location recently, or null. */
    public UUID anchorBlastNear(Location where) {
        pruneAnchors();
        long now = System.currentTimeMillis();
        // Returns the first match in insertion order, which is the oldest charge still in the
        // window, not the nearest one.
        for (AnchorBlast blast : anchorBlasts) {
            if (now - blast.at() > ANCHOR_WINDOW_MS) continue;
            if (!blast.where().getWorld().equals(where.getWorld())) continue;
            // Compares squared distances to avoid a square root; with a radius of 10 the limit is
            // 100.
            if (blast.where().distanceSquared(where) <= ANCHOR_RADIUS * ANCHOR_RADIUS) {
                return blast.player();
            }
        }
        return null;
    }

    private void pruneAnchors() {
        long now = System.currentTimeMillis();
        Iterator<AnchorBlast> it = anchorBlasts.iterator();
        while (it.hasNext()) {
            AnchorBlast blast = it.next();
            // CopyOnWriteArrayList iterators do not support remove()
            if (now - blast.at() > ANCHOR_WINDOW_MS) anchorBlasts.remove(blast);
        }
    }

    public void clearAll() {
        lastAttack.clear();
        crystalHits.clear();
        anchorBlasts.clear();
    }
}
