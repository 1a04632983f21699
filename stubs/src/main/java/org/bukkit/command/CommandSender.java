// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: a player or the console. Messages arrive through the Adventure audience. */
public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String permission);
}
