// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners registered for its type. */
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
