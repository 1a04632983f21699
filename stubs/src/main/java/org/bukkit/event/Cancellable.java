// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
