package com.lanmetor.playerstats;

import java.util.UUID;

/**
 * One row of a leaderboard: a player and their value for the stat. Immutable, so cached boards can be
 * shared between threads.
 */
public final class LeaderboardEntry {
    private final UUID uuid;
    private final double value;

    public LeaderboardEntry(UUID uuid, double value) {
        this.uuid = uuid;
        this.value = value;
    }

    public UUID getUuid() {
        return uuid;
    }

    public double getValue() {
        return value;
    }
}
