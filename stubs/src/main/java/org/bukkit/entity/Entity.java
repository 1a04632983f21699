// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    PersistentDataContainer getPersistentDataContainer();
}
