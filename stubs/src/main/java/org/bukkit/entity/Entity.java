// Stand-in for the Paper API: an entity of the stand-in server; each tick it moves by its velocity.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public abstract class Entity {

    /** The console's name for the entity, given when it is first added to a world. */
    public int number;
    UUID uuid = UUID.randomUUID();
    Location loc;
    boolean dead;
    private boolean removed;
    private Vector velocity = new Vector();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Component customName;
    private boolean persistent = true;
    private boolean glowing;
    private int fireTicks;
    private EntityDamageEvent lastDamageCause;

    public UUID getUniqueId() {
        return uuid;
    }

    public World getWorld() {
        return loc.getWorld();
    }

    public Location getLocation() {
        return loc.clone();
    }

    /** Moving to another world moves the entity into that world's list. */
    public boolean teleport(Location to) {
        if (loc != null && to.getWorld() != getWorld() && getWorld().entities.remove(this)) {
            to.getWorld().entities.add(this);
        }
        // Always succeeds and fires no event, unlike Paper, which fires PlayerTeleportEvent for
        // players and returns false when it is cancelled.
        loc = to.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        loc.setYaw(yaw);
        loc.setPitch(pitch);
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector v) {
        velocity = v.clone();
    }

    public boolean isOnGround() {
        return loc.clone().add(0, -0.01, 0).getBlock().getType().isSolid();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        // The console's list always shows the name.
    }

    public boolean isPersistent() {
        return persistent;
    }

    /** A non-persistent entity is gone after an unload or a restart. */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent event) {
        lastDamageCause = event;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !removed && !dead;
    }

    public void remove() {
        removed = true;
        getWorld().entities.remove(this);
    }

    /** One game tick. */
    public void tick() {
        // Moves by the full velocity with no drag, unlike the game; falling is added only in
        // LivingEntity.
        loc.add(velocity);
    }
}
