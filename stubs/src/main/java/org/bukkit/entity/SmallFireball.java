// Stand-in for the Paper API: flies along its velocity and hits, for 5, the first living body it comes near.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public class SmallFireball extends Projectile {

    private int age;

    public void setDirection(Vector direction) {
        setVelocity(direction.clone().normalize());
    }

    public void setIsIncendiary(boolean incendiary) {
        // No block burns in the stand-in server.
    }

    @Override
    public void tick() {
        super.tick();
        for (Entity e : getWorld().getEntities()) {
            if (e instanceof LivingEntity le && e != getShooter() && le.isValid() && near(le)) {
                remove();
                // Sets no fire on the target, unlike the game, where a small fireball also ignites
                // it.
                le.damage(5, this);
                return;
            }
        }
        // Gone after 5 seconds.
        if (++age >= 100) remove();
    }

    /** Within a block of the body, 1.8 blocks tall from the feet. */
    private boolean near(LivingEntity e) {
        double y = Math.max(e.loc.getY(), Math.min(e.loc.getY() + 1.8, loc.getY()));
        double dx = e.loc.getX() - loc.getX();
        double dz = e.loc.getZ() - loc.getZ();
        return dx * dx + (y - loc.getY()) * (y - loc.getY()) + dz * dz <= 1;
    }
}
