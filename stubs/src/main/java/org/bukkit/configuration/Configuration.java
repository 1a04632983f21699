// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.configuration;

/** A root section that can read missing values from a default configuration. */
public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);
}
