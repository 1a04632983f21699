// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface RespawnAnchor extends BlockData {
    /** Glowstone charges, 0 to 4. */
    int getCharges();
}
