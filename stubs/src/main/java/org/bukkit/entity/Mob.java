// Stand-in for the Paper API: a mob walks to its target and hits it, or walks where its pathfinder sent it.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.util.Vector;

public abstract class Mob extends LivingEntity {

    private static final double WALK = 0.2; // blocks per tick

    private final Pathfinder pathfinder = new Pathfinder();
    private LivingEntity target;
    private int attackCooldown;

    protected Mob(double maxHealth) {
        super(maxHealth);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public Pathfinder getPathfinder() {
        return pathfinder;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isValid()) return;
        // A target that is gone or in another world is dropped.
        if (target != null && (!target.isValid() || target.getWorld() != getWorld())) target = null;
        Location goal = target != null ? target.getLocation() : pathfinder.destination;
        if (goal == null) return;
        Vector to = goal.toVector().subtract(loc.toVector()).setY(0);
        double dist = to.length();
        // Walks up to a target, or all the way to the pathfinder's point.
        if (dist > (target != null ? 1.5 : 0.1)) {
            setRotation((float) Math.toDegrees(Math.atan2(-to.getX(), to.getZ())), 0);
            // Walks straight through blocks with no path search, unlike Paper's mobs, which path
            // around obstacles.
            loc.add(to.normalize().multiply(Math.min(WALK, dist)));
        } else if (target == null) {
            pathfinder.destination = null;
        }
        if (attackCooldown > 0) attackCooldown--;
        // Hits once a second within 2 blocks.
        if (target != null && attackCooldown == 0 && target.getLocation().distanceSquared(loc) <= 4) {
            attackCooldown = 20;
            target.damage(getAttribute(Attribute.ATTACK_DAMAGE).getValue(), this);
        }
    }
}
