// Stand-in for the Paper API: an entity with health and attributes that falls, burns, takes damage and dies.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public abstract class LivingEntity extends Entity implements ProjectileSource {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health;
    private Player killer;

    protected LivingEntity(double maxHealth) {
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(maxHealth));
        attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstance(1));
        attributes.put(Attribute.SCALE, new AttributeInstance(1));
        attributes.put(Attribute.STEP_HEIGHT, new AttributeInstance(0.6));
        attributes.put(Attribute.KNOCKBACK_RESISTANCE, new AttributeInstance(0));
        health = maxHealth;
    }

    public AttributeInstance getAttribute(Attribute a) {
        return attributes.get(a);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // Clamps into 0 to the maximum, unlike Paper, which throws IllegalArgumentException
        // outside that range.
        this.health = Math.max(0, Math.min(health, getAttribute(Attribute.MAX_HEALTH).getValue()));
    }

    /** The player who dealt the last hit. */
    public Player getKiller() {
        return killer;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        // Nothing despawns in the stand-in server.
    }

    public void setBodyYaw(float yaw) {
        loc.setYaw(yaw);
    }

    public void swingMainHand() {
        // Nothing is rendered.
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /** True when no solid block stands on the line between the two eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.getWorld() != getWorld()) return false;
        Location at = getEyeLocation();
        Location to = other instanceof LivingEntity le ? le.getEyeLocation() : other.getLocation();
        Vector step = to.toVector().subtract(at.toVector());
        int steps = (int) Math.ceil(step.length() * 4);
        step.multiply(1.0 / Math.max(1, steps));
        for (int i = 0; i <= steps; i++, at.add(step)) {
            if (at.getBlock().getType().isSolid()) return false;
        }
        return true;
    }

    /** A hit by another entity: ENTITY_ATTACK, or PROJECTILE when a projectile deals it. */
    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this,
                source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount));
    }

    /** Damage as the server deals it: a cancelled event changes nothing, and at 0 health the entity dies. */
    public void hurt(EntityDamageEvent event) {
        if (!isValid()) return;
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        setLastDamageCause(event);
        if (event instanceof EntityDamageByEntityEvent by && by.getDamager() instanceof Player p) killer = p;
        // There are no invulnerability ticks here, so hits taken in quick succession all count in
        // full, unlike the game's brief immunity after a hit.
        health = Math.max(0, health - event.getFinalDamage());
        if (health <= 0) die();
    }

    private void die() {
        dead = true;
        EntityDeathEvent event = this instanceof Player p ? new PlayerDeathEvent(p)
                : new EntityDeathEvent(this, drops(), 5);
        Bukkit.getServer().getPluginManager().callEvent(event);
        Location at = getLocation();
        for (ItemStack item : event.getDrops()) getWorld().dropItemNaturally(at, item);
        if (event.getDroppedExp() > 0) {
            Bukkit.getServer().print("dropped " + event.getDroppedExp() + " experience at " + getWorld().getName()
                    + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
        }
        // A player respawns at once here; on Paper the player stays dead until pressing Respawn.
        if (this instanceof Player p) p.respawn();
        else remove();
    }

    /** What the entity drops when it dies, before the death event's handlers change it. */
    List<ItemStack> drops() {
        return new ArrayList<>();
    }

    @Override
    public void tick() {
        super.tick();
        // Falls until it stands on a solid block.
        Vector v = getVelocity();
        if (loc.getBlock().getType().isSolid()) {
            loc.setY(loc.getBlockY() + 1);
            setVelocity(v.setY(0));
        } else if (!isOnGround()) {
            setVelocity(v.setY(v.getY() - 0.08));
        }
        // Burns down, taking 1 damage each second.
        if (getFireTicks() > 0) {
            setFireTicks(getFireTicks() - 1);
            if (getFireTicks() % 20 == 0) hurt(new EntityDamageEvent(this, DamageCause.FIRE_TICK, 1));
        }
    }
}
