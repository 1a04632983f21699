// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.block.data;

public interface BlockData {
}
