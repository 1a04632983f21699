// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
    /** Whoever lit it, or null. */
    Entity getSource();
}
