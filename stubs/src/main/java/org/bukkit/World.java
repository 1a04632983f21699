// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit;

public interface World {
    String getName();

    Environment getEnvironment();

    enum Environment { NORMAL, NETHER, THE_END }
}
