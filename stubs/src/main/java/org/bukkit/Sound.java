// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_DEATH, ENTITY_ENDER_DRAGON_DEATH, BLOCK_NOTE_BLOCK_PLING,
    BLOCK_NOTE_BLOCK_BELL, BLOCK_ANVIL_LAND, ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK, ENTITY_VILLAGER_NO
}
