// Stand-in for the Paper API: an amount of one material.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Immutable here; Bukkit's is mutable.
 */
public record ItemStack(Material type, int amount) {
}
