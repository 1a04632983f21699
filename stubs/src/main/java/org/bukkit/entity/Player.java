// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.projectiles.ProjectileSource;

/** An online player. Messages, action bars and titles arrive through the Adventure audience. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender, ProjectileSource {
    /** The client's language setting. */
    Locale locale();

    void playSound(Location location, Sound sound, float volume, float pitch);

    InventoryView openInventory(Inventory inventory);
}
