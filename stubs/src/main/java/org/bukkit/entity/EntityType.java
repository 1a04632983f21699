// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, END_CRYSTAL, ARROW, TNT, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, BLAZE, WITCH, SLIME, PIG, COW, SHEEP,
    CHICKEN, VILLAGER, IRON_GOLEM, WITHER_SKELETON, PIGLIN, WARDEN, WITHER, ENDER_DRAGON
}
