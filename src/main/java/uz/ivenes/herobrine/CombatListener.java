/*
 * Enforces the fight rules for boss groups through Bukkit events. Damage and targeting events are
 * looked up through BossManager and cancelled when they break the rules: members never fight each
 * other, members only go after the group's chosen player, and the boss ignores environmental
 * damage and burning. A player hitting a member becomes the group's target, adds to that player's
 * damage tally, lights every member's eyes and sets each golem guard on them. Deaths, player exits
 * and chunk entity load and unload are passed on to BossManager, which owns the BossGroup objects
 * these handlers read and change.
 */
package uz.ivenes.herobrine;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;

/**
 * Handles who can hit whom, who may be targeted, deaths, and loading and
 * unloading of group members.
 */
public final class CombatListener implements Listener {

    private final HerobrinePlugin plugin;
    private final BossManager bosses;

    public CombatListener(HerobrinePlugin plugin, BossManager bosses) {
        this.plugin = plugin;
        this.bosses = bosses;
    }

    /** Walks projectiles and pets back to the player behind them. */
    private static Player playerBehind(Entity damager) {
        if (damager instanceof Player p) {
            return p;
        }
        if (damager instanceof Projectile pr && pr.getShooter() instanceof Player p) {
            return p;
        }
        if (damager instanceof Tameable t && t.getOwner() instanceof Player p) {
            return p;
        }
        return null;
    }

    /**
     * Only projectiles are unwrapped, and only when the shooter is an entity, so an arrow from a
     * dispenser stays the arrow itself. Pets are not mapped to their owners here, so a tamed
     * wolf's group is its own.
     */
    private static Entity realSource(Entity damager) {
        if (damager instanceof Projectile pr && pr.getShooter() instanceof Entity e) {
            return e;
        }
        return damager;
    }

    /**
     * HIGH priority runs after normal handlers, and ignoreCancelled skips hits something else
     * already stopped.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamageByEntity(EntityDamageByEntityEvent e) {
        Entity victim = e.getEntity();
        Entity source = realSource(e.getDamager());
        // The source is the resolved shooter, so an arrow fired by a member is treated as that
        // member's hit.
        BossGroup vg = bosses.groupOf(victim);
        BossGroup sg = bosses.groupOf(source);

        /* Members of one group never hurt each other. */
        if (vg != null && sg != null && vg.id.equals(sg.id)) {
            e.setCancelled(true);
            return;
        }
        /* Members only hit the player they are targeting. */
        if (sg != null && victim instanceof Player p
                && sg.target != null && !p.getUniqueId().equals(sg.target)) {
            e.setCancelled(true);
            return;
        }
        /* Guards leave other non-player entities alone; only the boss may hit them. */
        if (sg != null && !(victim instanceof Player) && bosses.groupOf(victim) == null
                && !bosses.isBoss(source)) {
            // Reached when the source is a member, the victim is a non-player outside every group
            // and the source is not the boss, so guards cannot hurt animals or mobs.
            e.setCancelled(true);
            return;
        }

        /* Whoever hits a member becomes the group's target and lights up its eyes. */
        if (vg != null) {
            // The raw damager is passed here, not the resolved source, so tamed pets also count as
            // their owner's attack.
            Player attacker = playerBehind(e.getDamager());
            if (attacker != null) {
                vg.target = attacker.getUniqueId();
                // The final damage after armor and other modifiers is added to the tally, so hits
                // of 4.0 and 6.5 leave 10.5.
                vg.damageBy.merge(attacker.getUniqueId(), e.getFinalDamage(), Double::sum);
                // glow keeps the larger of the time left and the new value, so a member with 20
                // ticks left gets 60, while one with 80 keeps 80.
                int glow = plugin.getConfig().getInt("eyes.glow-ticks-on-attack", 60);
                for (UUID m : bosses.allMembers(vg)) {
                    vg.glow(m, glow);
                }
                /* Guards join in without waiting to be asked. */
                for (UUID g : vg.guards) {
                    // Guards are looked up in the victim's world; any that are unloaded, in
                    // another world or not iron golems are skipped.
                    Entity ge = victim.getWorld().getEntity(g);
                    if (ge instanceof IronGolem golem) {
                        golem.setTarget(attacker);
                    }
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        if (!bosses.isBoss(e.getEntity())) {
            return;
        }
        // Only the boss is protected, and only from these environmental causes; hits from entities
        // still land.
        switch (e.getCause()) {
            case FIRE, FIRE_TICK, LAVA, HOT_FLOOR, LIGHTNING, FALL, SUFFOCATION,
                 DROWNING, CAMPFIRE -> e.setCancelled(true);
            default -> {
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCombust(EntityCombustEvent e) {
        if (bosses.isBoss(e.getEntity())) {
            e.setCancelled(true);
        }
    }

    /**
     * Targeting is cancelled in three cases: a golem outside every group aiming at a member, a
     * member aiming at a member, or a member aiming at anything but the group's chosen player.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTarget(EntityTargetEvent e) {
        BossGroup g = bosses.groupOf(e.getEntity());
        Entity t = e.getTarget();
        if (g == null) {
            /* Outside iron golems do not go after group members. */
            if (t != null && bosses.groupOf(t) != null && e.getEntity() instanceof IronGolem) {
                e.setCancelled(true);
            }
            return;
        }
        // A null target means the mob is dropping its target, which is always allowed.
        if (t == null) {
            return;
        }
        /* Members never target other members. */
        if (bosses.groupOf(t) != null) {
            e.setCancelled(true);
            return;
        }
        if (t instanceof Player p) {
            /* They only fight the one they chose. */
            if (g.target == null || !p.getUniqueId().equals(g.target)) {
                e.setCancelled(true);
            }
        } else {
            /* Non-player targets are ignored. */
            e.setCancelled(true);
        }
    }

    /**
     * MONITOR runs last and sees the final outcome; with no ignoreCancelled it also runs for
     * cancelled deaths.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent e) {
        LivingEntity dead = e.getEntity();
        BossGroup g = bosses.groupOf(dead);
        if (g != null) {
            if (dead.getUniqueId().equals(g.boss)) {
                // The boss drops no items and no experience. Its eyes are removed before
                // onBossDeath runs.
                e.getDrops().clear();
                e.setDroppedExp(0);
                bosses.removeEyes(g, dead.getUniqueId());
                bosses.onBossDeath(g, dead, dead.getKiller());
            } else {
                // Guards lose their items but keep their experience drop, and they leave the guard
                // set before BossManager forgets them.
                e.getDrops().clear();
                bosses.removeEyes(g, dead.getUniqueId());
                g.guards.remove(dead.getUniqueId());
                bosses.forgetMember(dead.getUniqueId());
            }
        }
        /* Report kills made by a boss, unless the victim belonged to its own group. */
        if (dead.getLastDamageCause() instanceof EntityDamageByEntityEvent by) {
            Entity src = realSource(by.getDamager());
            BossGroup kg = bosses.groupOf(src);
            // Only kills whose resolved source is a living boss with a group are reported.
            if (kg != null && bosses.isBoss(src) && src instanceof LivingEntity boss) {
                if (g == null || !g.id.equals(kg.id)) {
                    // The last argument is true when the victim was the boss of another group.
                    bosses.onBossKill(kg, boss, dead, g != null && dead.getUniqueId().equals(g.boss));
                }
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        // Clears the dead player as target in every group; their damage tally is kept.
        for (BossGroup g : bosses.groups()) {
            g.forget(e.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Leaving the server and changing worlds are handled the same way by BossManager.
        bosses.playerGone(e.getPlayer());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent e) {
        bosses.playerGone(e.getPlayer());
    }

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent e) {
        // Entities from newly loaded chunks go to BossManager, so tagged members can rejoin their
        // groups.
        bosses.adopt(e.getEntities());
    }

    @EventHandler
    public void onEntitiesUnload(EntitiesUnloadEvent e) {
        bosses.release(e.getEntities());
    }
}
