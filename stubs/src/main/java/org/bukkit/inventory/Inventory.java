// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    InventoryHolder getHolder();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
