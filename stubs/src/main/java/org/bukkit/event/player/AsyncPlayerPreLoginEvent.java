// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

/** Fired off the server thread while a player logs in, before the player exists. */
public class AsyncPlayerPreLoginEvent extends Event {
    private final UUID uniqueId;

    public AsyncPlayerPreLoginEvent(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** Always ALLOWED here: nothing on this stand-in denies a login. */
    public Result getLoginResult() {
        return Result.ALLOWED;
    }

    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }
}
