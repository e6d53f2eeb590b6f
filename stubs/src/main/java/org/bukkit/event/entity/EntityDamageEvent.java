// Stand-in for the Paper API: an entity is about to take damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {

    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, MAGIC, FIRE, FIRE_TICK, LAVA, HOT_FLOOR, LIGHTNING, FALL, SUFFOCATION, DROWNING,
        CAMPFIRE
    }

    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    /** No armour here, so the final damage is the damage. */
    public double getFinalDamage() {
        return damage;
    }
}
