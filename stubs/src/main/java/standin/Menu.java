// Stand-in for the Paper server's chest inventories (no registry here serves the server).
package standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** An inventory of a given size and title, owned by a holder. */
final class Menu implements Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    Menu(InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest size must be 9 to 54, a multiple of 9: " + size);
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** The title line, then one line per filled slot: material, name and lore. */
    List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add("menu: " + StandInServer.plain(title) + " (" + items.length + " slots)");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) continue;
            StringBuilder line = new StringBuilder("  slot " + slot + ": " + items[slot].getType());
            ItemMeta meta = items[slot].getItemMeta();
            if (meta != null && meta.displayName() != null) line.append(" \"").append(StandInServer.plain(meta.displayName())).append('"');
            if (meta != null && meta.lore() != null) meta.lore().forEach(lore -> line.append(" | ").append(StandInServer.plain(lore)));
            lines.add(line.toString());
        }
        return lines;
    }

    /** A menu open above a player's own inventory. */
    record View(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer) implements InventoryView {
    }
}
