// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.event;

/** Stand-in helper: the cancelled flag that every cancellable event here shares. */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
