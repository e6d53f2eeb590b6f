// Stand-in for the Paper API: a block of the flat stand-in worlds, stone below y 64 and air above.
package org.bukkit.block;

import org.bukkit.Material;

/**
 * Keeps no world, unlike Paper's blocks.
 */
public record Block(int x, int y, int z) {

    public Material getType() {
        return y < 64 ? Material.STONE : Material.AIR;
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(x + dx, y + dy, z + dz);
    }
}
