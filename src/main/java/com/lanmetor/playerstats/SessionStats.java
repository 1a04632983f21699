/*
 * Holds one player's counters for the current session: onKill, onDeath and onBlockMine update
 * them, the getters read them, and reset zeroes them. The counter getters and mutators are
 * synchronized on the instance, so updates from different threads stay consistent. The start time
 * is final and the multi-kill window is volatile, so both are read without the lock. Duration is
 * measured from construction, and reset leaves the start time as it is.
 */
package com.lanmetor.playerstats;

public class SessionStats {

    /**
     * Fixed when the object is built; reset does not move it, so duration keeps counting from the
     * first construction.
     */
    private final long sessionStart = System.currentTimeMillis();
    private int kills;
    private int deaths;
    private int blocksMined;
    private int currentStreak;
    private int bestStreak;
    private int multiKills;
    private long lastKillAt;
    /**
     * Five seconds by default; volatile so a new window set without the lock is seen by onKill.
     */
    private volatile long multiKillWindowMillis = 5000L;

    public void setMultiKillWindowSeconds(int seconds) {
        // Values below one are raised to one second: 0 or -3 gives 1000 ms, and 10 gives 10000 ms.
        this.multiKillWindowMillis = Math.max(1, seconds) * 1000L;
    }

    public synchronized int getKills() {
        return kills;
    }

    public synchronized int getDeaths() {
        return deaths;
    }

    public synchronized int getBlocksMined() {
        return blocksMined;
    }

    public synchronized int getCurrentStreak() {
        return currentStreak;
    }

    public synchronized int getBestStreak() {
        return bestStreak;
    }

    public synchronized int getMultiKills() {
        return multiKills;
    }

    public long getStart() {
        return sessionStart;
    }

    public long getDuration() {
        // Whole seconds, truncated: 2999 ms counts as 2.
        return (System.currentTimeMillis() - sessionStart) / 1000;
    }

    public synchronized double getKDRatio() {
        // With no deaths the ratio equals the kill count, so 4 kills and 0 deaths give 4.0.
        return deaths == 0 ? kills : (double) kills / deaths;
    }

    public synchronized int onKill() {
        kills++;
        currentStreak++;
        long now = System.currentTimeMillis();
        // a kill soon after the previous one counts as a multi-kill
        if (lastKillAt > 0 && now - lastKillAt < multiKillWindowMillis)
            multiKills++;
        // The window is measured from the most recent kill, so four kills two seconds apart count
        // three multi-kills. The lastKillAt > 0 check keeps the first kill after construction or
        // reset from counting.
        lastKillAt = now;
        if (currentStreak > bestStreak)
            bestStreak = currentStreak;
        return currentStreak;
    }

    public synchronized void onDeath() {
        deaths++;
        // A death clears the current streak but leaves the best streak as it is.
        currentStreak = 0;
    }

    public synchronized void onBlockMine() {
        blocksMined++;
    }

    public synchronized void reset() {
        kills = 0;
        deaths = 0;
        blocksMined = 0;
        currentStreak = 0;
        bestStreak = 0;
        multiKills = 0;
        // Clearing lastKillAt keeps the first kill after a reset from counting as a multi-kill.
        lastKillAt = 0;
    }
}
