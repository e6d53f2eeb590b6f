// Stand-in for the Paper API: the few materials the stand-in worlds and rewards use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false, false),
    STONE(true, true),
    IRON_INGOT(false, true),
    DIAMOND(false, true),
    NETHER_STAR(false, true);

    private final boolean solid;
    private final boolean item;

    Material(boolean solid, boolean item) {
        this.solid = solid;
        this.item = item;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isItem() {
        return item;
    }

    /** By name in any case, with or without the minecraft: namespace; null when unknown. */
    public static Material matchMaterial(String name) {
        try {
            // Bukkit also drops other non-word characters; here they stay, so such a lookup gives
            // null.
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
