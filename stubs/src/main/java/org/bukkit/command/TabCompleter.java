// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Suggestions for the last argument, or null for the names of online players. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
