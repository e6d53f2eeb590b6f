// Stand-in for the Paper API: the sounds the plugin plays.
package org.bukkit;

public enum Sound {
    AMBIENT_CAVE, ENTITY_BLAZE_SHOOT, ENTITY_ENDERMAN_STARE, ENTITY_ENDERMAN_TELEPORT, ENTITY_WITHER_DEATH,
    ENTITY_WITHER_SPAWN
}
