// Stand-in for the Paper API: what can shoot a projectile.
package org.bukkit.projectiles;

/**
 * Empty; Bukkit's declares launchProjectile.
 */
public interface ProjectileSource {
}
