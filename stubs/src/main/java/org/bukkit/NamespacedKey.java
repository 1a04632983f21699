// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A plugin-scoped key, namespace:key. */
public final class NamespacedKey {
    private final String name;

    public NamespacedKey(Plugin plugin, String key) {
        this.name = (plugin.getName() + ":" + key).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey key && key.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
