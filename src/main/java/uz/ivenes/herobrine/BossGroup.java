package uz.ivenes.herobrine;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * One active group: the boss, its guards, the eyes on their bodies and the
 * bossbar it shows to the players who are fighting with it.
 *
 * Mostly plain data — BossManager drives it.
 */
public final class BossGroup {

    public final UUID id;
    public UUID boss;
    public final Set<UUID> guards = new LinkedHashSet<>();

    /** Eyes, keyed by the body they sit on. */
    public final Map<UUID, Eyes> eyes = new HashMap<>();

    /** Ticks of eye-glow left, per member. */
    public final Map<UUID, Integer> eyeTimer = new HashMap<>();

    /** Damage dealt to the group, per player. */
    public final Map<UUID, Double> damageBy = new HashMap<>();

    /** Current aggro target (boss and guards follow this one). */
    public UUID target;

    public World world;
    public BossBar bar;
    public final Set<UUID> barViewers = new LinkedHashSet<>();

    /** Cooldowns, game ticks. */
    public int attackCooldown;
    public long nextTeleport;
    public long nextFire;
    public long nextLightning;

    public BossGroup(UUID id) {
        this.id = id;
    }

    /**
     * entity must not be null. A group whose boss is null can still match its guards.
     */
    public boolean isMember(UUID entity) {
        return entity.equals(boss) || guards.contains(entity);
    }

    public void glow(UUID member, int ticks) {
        // Keeps the longer of the remaining and the requested glow, so a short glow never cuts a
        // longer one. With 20 ticks left, glow(m, 60) gives 60, and with 60 left, glow(m, 20)
        // keeps 60.
        eyeTimer.merge(member, ticks, Math::max);
    }

    /**
     * Only clears the aggro target. The player's entry in damageBy is kept.
     */
    public void forget(Player p) {
        if (p.getUniqueId().equals(target)) {
            target = null;
        }
    }
}
