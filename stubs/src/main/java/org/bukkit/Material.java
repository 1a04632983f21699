// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit;

import java.util.Locale;

/** The block and item types PlayerStats, its bundled config and the stand-in use. */
public enum Material {
    AIR, STONE, DIRT, BOOK, PAPER, LADDER, COMPASS, CLOCK, BARRIER, CHEST, TNT, GOLD_BLOCK, DIAMOND_BLOCK,
    IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD, IRON_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE,
    BOW, ARROW, SHIELD, ROTTEN_FLESH, BONE, SKELETON_SKULL, ZOMBIE_HEAD, PLAYER_HEAD, END_CRYSTAL, RESPAWN_ANCHOR,
    TOTEM_OF_UNDYING, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, BLAZE_POWDER, BLAZE_ROD, NETHER_STAR, EXPERIENCE_BOTTLE,
    EMERALD, DIAMOND, GOLD_INGOT, IRON_INGOT, REDSTONE, GLOWSTONE, OBSIDIAN, CRYING_OBSIDIAN, FIRE_CHARGE,
    WITHER_SKELETON_SKULL, NAME_TAG, ENDER_PEARL, GRASS_BLOCK, OAK_LOG;

    /** The material for a name such as "diamond_sword", "DIAMOND SWORD" or "minecraft:diamond_sword", or null. */
    public static Material matchMaterial(String name) {
        String normalized = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
