// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.inventory;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** An item: a material with an optional display name and lore. */
public class ItemStack {
    private final Material type;
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy of the item's name and lore, or null for air, which has none. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type == Material.AIR) return false;
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    private static final class Meta implements ItemMeta {
        private Component name;
        private List<Component> lore;

        private Meta copy() {
            Meta copy = new Meta();
            copy.name = name;
            copy.lore = lore;
            return copy;
        }

        @Override
        public Component displayName() {
            return name;
        }

        @Override
        public void displayName(Component displayName) {
            name = displayName;
        }

        @Override
        public List<Component> lore() {
            return lore;
        }

        @Override
        public void lore(List<? extends Component> lines) {
            lore = lines == null ? null : List.copyOf(lines);
        }
    }
}
