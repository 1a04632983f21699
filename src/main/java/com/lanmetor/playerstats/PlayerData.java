package com.lanmetor.playerstats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Container for a player's statistics.
 *
 * <p>The counters, achievements and custom stats are guarded by this
 * instance's monitor, so callers can read several fields consistently by
 * holding this instance's lock.
 */
public class PlayerData {
    private final UUID playerUUID;
    private int kills;
    private int mobKills;
    private int deaths;
    private int blocksMined;
    private long playtime; // in seconds
    private int crystalsPlaced;
    private int crystalKills;
    private int totemsPopped;
    private int totemsForced;
    private int anchorsUsed;
    private int currentStreak;
    private int bestStreak;
    private double bestKDRatio;
    private long lastLogin; // Last login timestamp in milliseconds
    private final Map<String, Integer> achievements; // Achievement stats
    private final Map<String, Double> customStats; // Custom stats by name
    /**
     * Kept outside the monitor: the session is swapped as a whole object, so readers see either
     * the old or the new instance without taking the lock.
     */
    private volatile SessionStats session = new SessionStats();

    public PlayerData(UUID playerUUID) {
        this.playerUUID = playerUUID;
        this.achievements = new HashMap<>();
        this.customStats = new HashMap<>();
        // Playtime is measured from construction until the first markLoginNow or updatePlaytime
        // call.
        this.lastLogin = System.currentTimeMillis();
    }

    /** Session counters. Volatile: replaced by {@link #newSession()}. */
    public SessionStats getSession() { return session; }
    /**
     * Not synchronized. A concurrent resetStats may reset the outgoing session rather than the new
     * one.
     */
    public void newSession() { this.session = new SessionStats(); }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public synchronized int getKills() {
        return kills;
    }

    public synchronized void setKills(int kills) {
        this.kills = kills;
    }

    public synchronized int getMobKills() {
        return mobKills;
    }

    public synchronized void setMobKills(int mobKills) {
        this.mobKills = mobKills;
    }

    public synchronized int getDeaths() {
        return deaths;
    }

    public synchronized void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    public synchronized int getBlocksMined() {
        return blocksMined;
    }

    public synchronized void setBlocksMined(int blocksMined) {
        this.blocksMined = blocksMined;
    }

    public synchronized long getPlaytime() {
        return playtime;
    }

    public synchronized void setPlaytime(long playtime) {
        this.playtime = playtime;
    }

    public synchronized int getCrystalsPlaced() { return crystalsPlaced; }
    public synchronized void setCrystalsPlaced(int crystalsPlaced) { this.crystalsPlaced = crystalsPlaced; }
    public synchronized int getCrystalKills() { return crystalKills; }
    public synchronized void setCrystalKills(int crystalKills) { this.crystalKills = crystalKills; }
    public synchronized int getTotemsPopped() { return totemsPopped; }
    public synchronized void setTotemsPopped(int totemsPopped) { this.totemsPopped = totemsPopped; }
    public synchronized int getTotemsForced() { return totemsForced; }
    public synchronized void setTotemsForced(int totemsForced) { this.totemsForced = totemsForced; }
    public synchronized int getAnchorsUsed() { return anchorsUsed; }
    public synchronized void setAnchorsUsed(int anchorsUsed) { this.anchorsUsed = anchorsUsed; }
    public synchronized int getCurrentStreak() { return currentStreak; }
    public synchronized void setCurrentStreak(int currentStreak) { this.currentStreak = currentStreak; }
    public synchronized int getBestStreak() { return bestStreak; }
    public synchronized void setBestStreak(int bestStreak) { this.bestStreak = bestStreak; }
    public synchronized double getBestKDRatio() { return bestKDRatio; }
    public synchronized void setBestKDRatio(double bestKDRatio) { this.bestKDRatio = bestKDRatio; }

    /**
     * The increment and the read happen under the lock, so two concurrent callers never get the
     * same returned total.
     */
    public synchronized int onCrystalPlace() { return ++crystalsPlaced; }
    public synchronized int onCrystalKill() { return ++crystalKills; }
    public synchronized int onTotemPopped() { return ++totemsPopped; }
    public synchronized int onTotemForced() { return ++totemsForced; }
    public synchronized int onAnchorUse() { return ++anchorsUsed; }

    /** Extends the streak on a player kill; returns the new streak. */
    public synchronized int onStreakKill() {
        currentStreak++;
        // bestStreak only ever rises here. resetStreak leaves it untouched, and only resetStats
        // lowers it.
        if (currentStreak > bestStreak) bestStreak = currentStreak;
        return currentStreak;
    }

    public synchronized void resetStreak() { currentStreak = 0; }

    public synchronized double getKDRatio() {
        // With no deaths the ratio is the raw kill count: 5 kills and 0 deaths gives 5.0, while 6
        // kills and 4 deaths gives 1.5.
        return deaths == 0 ? kills : (double) kills / deaths;
    }

    // Achievement methods
    public synchronized void addAchievement(String achievement) {
        // The first award stores 1, and each repeat adds 1 to the existing count.
        achievements.merge(achievement, 1, Integer::sum);
    }

    public synchronized void setAchievementCount(String achievement, int count) {
        // A zero or negative count removes the key, so hasAchievement reports false just as if it
        // had never been awarded.
        if (count <= 0) {
            achievements.remove(achievement);
        } else {
            achievements.put(achievement, count);
        }
    }

    public synchronized int getAchievementCount(String achievement) {
        return achievements.getOrDefault(achievement, 0);
    }

    public synchronized boolean hasAchievement(String achievement) {
        return achievements.containsKey(achievement);
    }

    public synchronized Map<String, Integer> getAchievements() {
        // Returns a copy taken under the lock. Edits to it never reach this instance.
        return new HashMap<>(achievements);
    }

    // Custom stats methods
    public synchronized void setCustomStat(String stat, double value) {
        customStats.put(stat, value);
    }

    public synchronized double getCustomStat(String stat) {
        // A missing stat reads as 0.0, which looks the same as a stored 0.0.
        return customStats.getOrDefault(stat, 0.0);
    }

    public synchronized Map<String, Double> getCustomStats() {
        return new HashMap<>(customStats);
    }

    /** @return the new player-kill total */
    public synchronized int onKill() {
        kills++;
        // Runs after the increment and inside the same lock, so the ratio uses the new kill total.
        recordBestKDRatio();
        return kills;
    }

    /** @return the new mob-kill total */
    public synchronized int onMobKill() {
        return ++mobKills;
    }

    /** @return the new death total */
    public synchronized int onDeath() {
        deaths++;
        recordBestKDRatio();
        return deaths;
    }

    /** @return the new blocks-mined total */
    public synchronized int onBlockMine() {
        return ++blocksMined;
    }

    /** Tracks the highest K/D ratio reached. Call while holding this instance's lock (it touches {@link #bestKDRatio}). */
    private void recordBestKDRatio() {
        double current = getKDRatio();
        // Strictly greater, so an equal ratio leaves the value unchanged. It only grows until
        // resetStats.
        if (current > bestKDRatio) bestKDRatio = current;
    }

    /**
     * Adds the whole seconds elapsed since {@link #lastLogin} to the playtime
     * and moves {@link #lastLogin} to now. A clock that went backwards adds
     * nothing.
     */
    public synchronized void updatePlaytime() {
        long now = System.currentTimeMillis();
        if (now > lastLogin) {
            // Integer division drops the sub-second remainder of each interval. For example, 2500
            // ms adds 2 s, and the other 500 ms is lost because lastLogin moves to now.
            playtime += (now - lastLogin) / 1000L;
        }
        // Moved even when the clock went backwards, so the next interval is measured from the new
        // time.
        lastLogin = now;
    }

    /** Stamps the login time as now. */
    public synchronized void markLoginNow() {
        // Any time elapsed since the previous stamp is discarded, not added to playtime.
        lastLogin = System.currentTimeMillis();
    }

    /** Zeroes every counter, streaks, achievements, custom stats and the session, and restarts lastLogin at now. */
    public synchronized void resetStats() {
        kills = 0;
        mobKills = 0;
        deaths = 0;
        blocksMined = 0;
        playtime = 0;
        crystalsPlaced = 0;
        crystalKills = 0;
        totemsPopped = 0;
        totemsForced = 0;
        anchorsUsed = 0;
        currentStreak = 0;
        bestStreak = 0;
        bestKDRatio = 0;
        lastLogin = System.currentTimeMillis();
        achievements.clear();
        customStats.clear();
        // Resets the current session object in place rather than replacing it.
        session.reset();
    }
}
