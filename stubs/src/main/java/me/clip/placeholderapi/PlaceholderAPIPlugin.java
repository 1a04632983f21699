// Stand-in for PlaceholderAPI, which no registry here serves: only the members PlayerStats calls.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named PlaceholderAPI that other plug-ins depend on. */
public final class PlaceholderAPIPlugin extends JavaPlugin {
    @Override
    public void onDisable() {
        PlaceholderAPI.clear();
    }
}
