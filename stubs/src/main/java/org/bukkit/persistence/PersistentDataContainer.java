// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Plugin data kept on an entity under namespaced keys. */
public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** The value under the key, or null. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
