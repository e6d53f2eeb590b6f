// Stand-in for the Paper API: the particles the plugin shows.
package org.bukkit;

public enum Particle {
    LARGE_SMOKE, SMOKE, FLAME, SOUL, SOUL_FIRE_FLAME
}
