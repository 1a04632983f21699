// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    World getWorld();

    Location getLocation();

    BlockData getBlockData();
}
