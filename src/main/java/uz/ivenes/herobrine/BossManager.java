/*
 * Runs boss fights. It spawns a Mannequin boss ringed by iron-golem guards, tracks them as groups
 * keyed by a random id, and drives them from a per-tick timer started in start(). groups and
 * memberToGroup are the shared state: every registered entity maps to its group id, and adopt,
 * release, deaths and kills keep the two maps in step. Each tick, tickAll keeps or picks a player
 * target, moves and attacks with the boss, fires timed abilities, steers guards, updates glowing
 * eyes and, every fifth tick, the boss bar. Kills raise the boss's stored bonus health and damage
 * up to configured caps. On boss death, guards are removed, rewards handed out and a respawn
 * deadline is written to data.yml and armed.
 */
package uz.ivenes.herobrine;

import com.destroystokyo.paper.profile.ProfileProperty;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * The brain of the boss. Owns the boss, his guards, his eyes, his bossbar and his health. The live
 * {@link Mannequin} is driven step-by-step: chase + attack players, occasionally blink near them,
 * swing fire/lightning, glow and power up after every kill.
 */
public final class BossManager {

    private final HerobrinePlugin plugin;

    /**
     * Live groups keyed by their random id; an entry is removed on boss death, by killAll, or by
     * release once none of its members is still mapped.
     */
    private final Map<UUID, BossGroup> groups = new HashMap<>();
    /**
     * Entity UUID to group id for every registered boss and guard; tickAll and release use the
     * presence of an entry here to tell a member that is still registered from one that was
     * released or killed.
     */
    private final Map<UUID, UUID> memberToGroup = new HashMap<>();

    private BukkitTask task;
    private BukkitTask respawnTask;
    /**
     * Ticks since start(), incremented once per tickAll; it paces target search (every 10), guard
     * following (every 20) and bar updates (every 5), and ability deadlines stored on each group
     * are compared against it.
     */
    private long tick;

    /**
     * data.yml in the plugin folder, holding the last spawn location under "spawn" and the respawn
     * deadline in epoch milliseconds under "respawn-at".
     */
    private final File dataFile;

    public BossManager(HerobrinePlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
    }

    /* ---------- lifecycle ---------- */

    public void start() {
        // Runs tickAll every server tick starting one tick from now, then picks up tagged entities
        // already loaded in each world and re-arms any respawn deadline left in data.yml.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tickAll, 1L, 1L);
        for (World w : Bukkit.getWorlds()) adopt(w.getEntities());
        scheduleSavedRespawn();
    }

    public void stop() {
        if (task != null) task.cancel();
        if (respawnTask != null) respawnTask.cancel();
        // Only bar and eye visuals are torn down; boss and guard entities stay in the world with
        // their tags so a later start() can adopt them again.
        for (BossGroup g : new ArrayList<>(groups.values())) detach(g);
        groups.clear();
        memberToGroup.clear();
    }

    /** Removes bar + eyes from the world, but leaves the entities (they save themselves). */
    private void detach(BossGroup g) {
        // Eyes need the world to remove themselves, so a group with no world only has its eye map
        // cleared.
        if (g.world != null) {
            for (Eyes e : g.eyes.values()) e.remove(g.world);
        }
        g.eyes.clear();
        if (g.bar != null) {
            for (UUID v : g.barViewers) {
                Player p = Bukkit.getPlayer(v);
                if (p != null) p.hideBossBar(g.bar);
            }
            g.barViewers.clear();
        }
    }

    /* ---------- lookups ---------- */

    public BossGroup groupOf(Entity e) {
        // Two-step lookup, entity UUID to group id and then group id to group; null when the
        // entity is not a registered member.
        UUID gid = memberToGroup.get(e.getUniqueId());
        return gid == null ? null : groups.get(gid);
    }

    public boolean isBoss(Entity e) {
        BossGroup g = groupOf(e);
        // True only for the group's boss UUID; guards of a registered group return false.
        return g != null && e.getUniqueId().equals(g.boss);
    }

    public Collection<BossGroup> groups() { return groups.values(); }

    /* ---------- spawning ---------- */

    public BossGroup spawn(Location at) {
        FileConfiguration c = plugin.getConfig();
        World w = at.getWorld();
        UUID gid = UUID.randomUUID();
        BossGroup g = new BossGroup(gid);
        g.world = w;

        // The spawn callback configures the mannequin before it is added to the world, so it never
        // appears untagged or with default health.
        Mannequin boss = w.spawn(at, Mannequin.class, m -> {
            plugin.keys().tag(m, Keys.ROLE_BOSS, gid);
            m.customName(plugin.mm(c.getString("boss.name", "<dark_red><bold>HEROBRINE")));
            m.setCustomNameVisible(true);
            m.setDescription(null);
            m.setImmovable(false);
            m.setPersistent(true);
            m.setRemoveWhenFarAway(false);
            m.setProfile(profile());
            setBase(m, Attribute.MAX_HEALTH, c.getDouble("boss.health", 1000));
            // Health is set after MAX_HEALTH is raised so the boss starts full.
            m.setHealth(attr(m, Attribute.MAX_HEALTH));
            setBase(m, Attribute.STEP_HEIGHT, 1.0); // walks over slabs and 1-block steps
            setBase(m, Attribute.KNOCKBACK_RESISTANCE, 0.8);
            setBase(m, Attribute.SCALE, 1.0);
        });
        g.boss = boss.getUniqueId();
        register(g, boss);

        // A negative configured count becomes zero guards.
        int count = Math.max(0, c.getInt("guards.count", 2));
        for (int i = 0; i < count; i++) {
            // Guards are spread evenly on a 2.5-block circle around the spawn point: with count 2,
            // angles 0 and pi place them at +2.5 and -2.5 on the X axis.
            double a = 2 * Math.PI * i / Math.max(1, count);
            Location gl = at.clone().add(Math.cos(a) * 2.5, 0, Math.sin(a) * 2.5);
            // If the ring spot has a solid block at feet or head level, that guard spawns on the
            // boss's own location instead.
            if (gl.getBlock().getType().isSolid() || gl.clone().add(0, 1, 0).getBlock().getType().isSolid())
                gl = at.clone();
            IronGolem golem = w.spawn(gl, IronGolem.class, ig -> {
                plugin.keys().tag(ig, Keys.ROLE_GUARD, gid);
                ig.customName(plugin.mm(c.getString("guards.name", "<red><bold>HEROBRINE GUARD")));
                ig.setCustomNameVisible(true);
                ig.setPlayerCreated(false);
                ig.setPersistent(true);
                ig.setRemoveWhenFarAway(false);
                setBase(ig, Attribute.MAX_HEALTH, c.getDouble("guards.health", 200));
                ig.setHealth(attr(ig, Attribute.MAX_HEALTH));
                setBase(ig, Attribute.ATTACK_DAMAGE, c.getDouble("guards.damage", 15));
            });
            g.guards.add(golem.getUniqueId());
            register(g, golem);
        }

        // The spawn location is written to data.yml so a scheduled respawn can reuse it.
        saveSpawnPoint(at);

        w.strikeLightningEffect(at);
        w.playSound(at, Sound.ENTITY_WITHER_SPAWN, 2f, 0.6f);
        w.spawnParticle(Particle.LARGE_SMOKE, at.clone().add(0, 1, 0), 80, 0.6, 1, 0.6, 0.02);
        // Every member lights its eyes for 80 ticks as part of the spawn effect.
        for (UUID m : allMembers(g)) g.glow(m, 80);

        Bukkit.broadcast(plugin.msg("spawned", "{x}", at.getBlockX(), "{y}", at.getBlockY(), "{z}", at.getBlockZ()));
        return g;
    }

    /**
     * Builds the skin profile: a configured texture value wins, otherwise the profile is resolved
     * from the configured player name.
     */
    private ResolvableProfile profile() {
        FileConfiguration c = plugin.getConfig();
        String value = c.getString("boss.skin.texture-value", "");
        String signature = c.getString("boss.skin.texture-signature", "");
        ResolvableProfile.Builder b = ResolvableProfile.resolvableProfile();
        if (value != null && !value.isBlank()) {
            // A fixed name-derived UUID keeps the custom-texture profile the same across spawns;
            // the signature is attached only when one is configured.
            b.uuid(UUID.nameUUIDFromBytes("IveNeSHerobrine".getBytes()));
            b.name("Herobrine");
            b.addProperty(signature == null || signature.isBlank()
                    ? new ProfileProperty("textures", value.trim())
                    : new ProfileProperty("textures", value.trim(), signature.trim()));
        } else {
            b.name(c.getString("boss.skin.player-name", "Herobrine"));
        }
        return b.build();
    }

    /* ---------- registration ---------- */

    private void register(BossGroup g, LivingEntity member) {
        groups.put(g.id, g);
        memberToGroup.put(member.getUniqueId(), g.id);
        // The group takes its world from the first registered member when it has none yet.
        if (g.world == null) g.world = member.getWorld();

        // Eyes are created at most once per member, with a golem layout for iron golems and a
        // player-model layout for everything else.
        if (plugin.getConfig().getBoolean("eyes.enabled", true) && !g.eyes.containsKey(member.getUniqueId())) {
            Eyes eyes = member instanceof IronGolem
                    ? Eyes.forGolem(plugin, member) : Eyes.forPlayerModel(plugin, member);
            g.eyes.put(member.getUniqueId(), eyes);
        }
        // The bar is created once per group, from the first mannequin registered, starting full at
        // progress 1.0.
        if (member instanceof Mannequin && g.bar == null) {
            g.bar = BossBar.bossBar(member.customName() != null ? member.customName() : Component.text("HEROBRINE"),
                    1.0f, barColor(), BossBar.Overlay.NOTCHED_10);
        }
    }

    private BossBar.Color barColor() {
        try {
            // An unknown colour name in the config falls back to red instead of failing.
            return BossBar.Color.valueOf(plugin.getConfig().getString("boss.bossbar-color", "RED").toUpperCase());
        } catch (IllegalArgumentException e) {
            return BossBar.Color.RED;
        }
    }

    /** Re-attach loaded entities after a chunk load or restart. */
    public void adopt(Collection<? extends Entity> entities) {
        // Rebuilds groups from persistent tags: entities without a role are ignored, and a group
        // object is created the first time any member carrying its id shows up.
        for (Entity e : entities) {
            String role = plugin.keys().role(e);
            if (role == null) continue;
            UUID gid = plugin.keys().group(e);

            // Eye entities are never adopted; any found are removed, and register creates fresh
            // eyes for each adopted member.
            if (Keys.ROLE_EYE.equals(role)) { e.remove(); continue; } // orphan glow
            // Already-mapped members are skipped, so adopting the same entities twice does not
            // duplicate guards or eyes.
            if (gid == null || !(e instanceof LivingEntity le) || le.isDead()
                    || memberToGroup.containsKey(e.getUniqueId())) continue;

            BossGroup g = groups.computeIfAbsent(gid, BossGroup::new);
            g.world = e.getWorld();
            if (Keys.ROLE_BOSS.equals(role)) g.boss = e.getUniqueId();
            else if (Keys.ROLE_GUARD.equals(role)) g.guards.add(e.getUniqueId());
            else continue;
            register(g, le);
        }
    }

    /** Forget entities that are about to be saved/unloaded. Does NOT remove them. */
    public void release(Collection<? extends Entity> entities) {
        // Each released member loses its eyes and its mapping; the group itself is dropped only
        // when none of its boss or guard ids is still mapped, so a partly loaded group keeps
        // running.
        for (Entity e : entities) {
            BossGroup g = groupOf(e);
            if (g == null) continue;
            Eyes eyes = g.eyes.remove(e.getUniqueId());
            if (eyes != null) eyes.remove(e.getWorld());
            memberToGroup.remove(e.getUniqueId());
            // If nobody from this group is loaded any more, drop the whole group from memory.
            if (e.getUniqueId().equals(g.boss) || g.guards.contains(e.getUniqueId())) {
                boolean anyLoaded = false;
                for (UUID m : allMembers(g)) if (memberToGroup.containsKey(m)) anyLoaded = true;
                if (!anyLoaded) {
                    detach(g);
                    groups.remove(g.id);
                }
            }
        }
    }

    /* ---------- death / kills ---------- */

    /** Admin removal — no loot, no broadcast. */
    public int killAll() {
        // Counts only entities found in the group's world and removed; unloaded members are
        // unmapped but not counted.
        int n = 0;
        for (BossGroup g : new ArrayList<>(groups.values())) {
            for (UUID m : allMembers(g)) {
                Entity e = g.world == null ? null : g.world.getEntity(m);
                if (e != null) { e.remove(); n++; }
                memberToGroup.remove(m);
            }
            detach(g);
            groups.remove(g.id);
        }
        return n;
    }

    public void onBossDeath(BossGroup g, LivingEntity boss, Player killer) {
        World w = boss.getWorld();
        Location at = boss.getLocation();

        // Guards die with the boss: each loaded guard gets a smoke puff and is removed, and every
        // guard id is unmapped whether it was loaded or not.
        for (UUID gu : new ArrayList<>(g.guards)) {
            Entity e = w.getEntity(gu);
            if (e != null) {
                w.spawnParticle(Particle.LARGE_SMOKE, e.getLocation().add(0, 1.2, 0), 40, 0.4, 0.8, 0.4, 0.02);
                e.remove();
            }
            memberToGroup.remove(gu);
        }
        memberToGroup.remove(boss.getUniqueId());

        w.strikeLightningEffect(at);
        w.playSound(at, Sound.ENTITY_WITHER_DEATH, 2f, 0.7f);
        w.spawnParticle(Particle.SOUL_FIRE_FLAME, at.clone().add(0, 1, 0), 120, 0.8, 1.2, 0.8, 0.05);

        // Without a player killer the credit goes to the top damager, and "?" is shown when none
        // is found.
        String name = killer != null ? killer.getName() : topDamager(g);
        Bukkit.broadcast(plugin.msg("killed", "{player}", name == null ? "?" : name));

        // Rewards run before detach and group removal, while damageBy is still reachable through
        // the group.
        giveRewards(g, w, at);

        detach(g);
        groups.remove(g.id);
        // Writes and arms the respawn deadline, but only when respawn is enabled.
        scheduleRespawn();
    }

    private String topDamager(BossGroup g) {
        UUID best = null; double max = 0;
        // Keeps the entry with the largest damage; ties keep the first seen, and since max starts
        // at 0 only positive totals can win.
        for (var e : g.damageBy.entrySet()) if (e.getValue() > max) { max = e.getValue(); best = e.getKey(); }
        return best == null ? null : Bukkit.getOfflinePlayer(best).getName();
    }

    private void giveRewards(BossGroup g, World w, Location at) {
        FileConfiguration c = plugin.getConfig();
        double total = 0;
        for (double d : g.damageBy.values()) total += d;
        // Share threshold as a fraction: with the default 1.0, a player who dealt 5 of 1000 total
        // damage (0.5%) gets no commands, while 10 of 1000 qualifies.
        double min = c.getDouble("rewards.min-damage-percent", 1.0) / 100.0;

        for (var e : g.damageBy.entrySet()) {
            // A zero total skips everyone, which also avoids dividing by zero.
            if (total <= 0 || e.getValue() / total < min) continue;
            Player p = Bukkit.getPlayer(e.getKey());
            if (p == null) continue; // offline players get no command rewards
            // Each configured command runs once per qualifying online player from the console,
            // with {player} replaced by that name.
            for (String cmd : c.getStringList("rewards.commands"))
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        cmd.replace("{player}", p.getName()));
        }

        // Entries are "material" or "material:amount"; an unknown or non-item material is logged
        // and skipped, an unparsable amount is logged and stays 1, and an amount below 1 becomes
        // 1.
        for (String s : c.getStringList("rewards.drops")) {
            String[] parts = s.split(":");
            Material m = Material.matchMaterial(parts[0].trim());
            if (m == null || !m.isItem()) { plugin.getLogger().warning("Unknown reward item: " + s); continue; }
            int amount = 1;
            if (parts.length > 1) try { amount = Math.max(1, Integer.parseInt(parts[1].trim())); }
                catch (NumberFormatException ignored) { plugin.getLogger().warning("Bad amount in reward: " + s); }
            // Drops fall at the boss's death spot once per entry, not once per player.
            w.dropItemNaturally(at, new ItemStack(m, amount));
        }
    }

    /* ---------- power up ---------- */

    public void onBossKill(BossGroup g, LivingEntity boss, LivingEntity victim, boolean victimWasBoss) {
        FileConfiguration c = plugin.getConfig();
        World w = boss.getWorld();
        Location vl = victim.getLocation();

        // The boss and every guard glow after a kill for the configured ticks.
        g.glow(boss.getUniqueId(), c.getInt("eyes.glow-ticks-on-kill", 120));
        for (UUID gu : g.guards) g.glow(gu, c.getInt("eyes.glow-ticks-on-kill", 120));

        w.spawnParticle(Particle.FLAME, vl.clone().add(0, 1, 0), 60, 0.5, 0.8, 0.5, 0.04);
        w.spawnParticle(Particle.SMOKE, vl.clone().add(0, 1, 0), 40, 0.5, 0.8, 0.5, 0.02);
        w.playSound(vl, Sound.AMBIENT_CAVE, 1.5f, 0.5f);

        // Killing another boss grants the larger health and damage bonus.
        double addHealth = victimWasBoss ? c.getDouble("power-up.boss-kill-health", 250)
                : c.getDouble("power-up.per-kill-health", 50);
        double addDamage = victimWasBoss ? c.getDouble("power-up.boss-kill-damage", 10)
                : c.getDouble("power-up.per-kill-damage", 2);

        PersistentDataContainer pdc = boss.getPersistentDataContainer();
        // Bonuses accumulate in the boss's persistent data, so they stay with the entity across
        // restarts.
        double bonusH = plugin.keys().getDouble(boss, plugin.keys().bonusHealth) + addHealth;
        double bonusD = plugin.keys().getDouble(boss, plugin.keys().bonusDamage) + addDamage;
        // Caps apply to the total (base + bonus), so the bonus is limited to cap minus base.
        double baseH = c.getDouble("boss.health", 1000);
        double baseD = c.getDouble("boss.damage", 20);
        // Caps limit the bonus to cap minus base: with base 1000 and cap 2000, a stored 980 plus
        // 50 is clamped to 1000; a cap below base yields zero bonus.
        bonusH = Math.min(bonusH, Math.max(0, c.getDouble("power-up.max-health", 2000) - baseH));
        bonusD = Math.min(bonusD, Math.max(0, c.getDouble("power-up.max-damage", 60) - baseD));
        pdc.set(plugin.keys().bonusHealth, PersistentDataType.DOUBLE, bonusH);
        pdc.set(plugin.keys().bonusDamage, PersistentDataType.DOUBLE, bonusD);
        // The kill counter stored on the boss rises by one per kill.
        pdc.set(plugin.keys().kills, PersistentDataType.INTEGER, plugin.keys().getInt(boss, plugin.keys().kills) + 1);

        double oldMax = attr(boss, Attribute.MAX_HEALTH);
        setBase(boss, Attribute.MAX_HEALTH, baseH + bonusH);
        double newMax = attr(boss, Attribute.MAX_HEALTH);
        // Current health grows by exactly the rise in maximum and never exceeds it: at 1950 max
        // and 1500 health, raising max to 2000 leaves 1550.
        boss.setHealth(Math.min(newMax, boss.getHealth() + Math.max(0, newMax - oldMax)));

        // Player victims also get lightning, a sound, a title and a chat message, and are dropped
        // from the group's state through forget.
        if (victim instanceof Player p) {
            w.strikeLightningEffect(vl);
            w.spawnParticle(Particle.SOUL, vl.clone().add(0, 1, 0), 50, 0.6, 1.0, 0.6, 0.03);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_STARE, 1.5f, 0.5f);
            p.showTitle(Title.title(
                    plugin.mm(c.getString("messages.victim-title", "<dark_red><bold>HEROBRINE")),
                    plugin.mm(c.getString("messages.victim-subtitle", "<gray>took your soul...")),
                    Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(3), Duration.ofSeconds(1))));
            p.sendMessage(plugin.mm(c.getString("messages.victim-chat", "")));
            g.forget(p);
        }
    }

    public double bossDamage(LivingEntity boss) {
        // Melee damage is the configured base plus the stored bonus, e.g. 20 + 6 = 26 after three
        // kills at the default 2 per kill.
        return plugin.getConfig().getDouble("boss.damage", 20)
                + plugin.keys().getDouble(boss, plugin.keys().bonusDamage);
    }

    /* ---------- brain ---------- */

    private void tickAll() {
        tick++;
        // Iterates a snapshot so the group map can change while the tick runs.
        for (BossGroup g : new ArrayList<>(groups.values())) {
            if (g.world == null) continue;
            // The boss counts as present only when its entity is loaded, valid and alive;
            // otherwise guards still run, with no boss to follow.
            Mannequin boss = g.boss == null ? null
                    : (g.world.getEntity(g.boss) instanceof Mannequin m && m.isValid() && !m.isDead() ? m : null);

            if (boss != null) driveBoss(g, boss);

            Iterator<UUID> it = g.guards.iterator();
            while (it.hasNext()) {
                UUID id = it.next();
                Entity e = g.world.getEntity(id);
                if (e instanceof IronGolem golem && golem.isValid() && !golem.isDead()) driveGuard(g, golem, boss);
                else if (e == null && !memberToGroup.containsKey(id)) it.remove(); // truly dead
            }

            updateEyes(g);
            // The bar refreshes every fifth tick and only while the boss is loaded.
            if (tick % 5 == 0 && boss != null) updateBar(g, boss);
        }
    }

    private Player targetPlayer(BossGroup g) {
        // Resolves the stored target and clears it when the player is offline, dead, not in
        // survival or adventure, or in another world, so callers get a usable player or null.
        if (g.target == null) return null;
        Player p = Bukkit.getPlayer(g.target);
        if (!valid(p) || p.getWorld() != g.world) { g.target = null; return null; }
        return p;
    }

    private boolean valid(Player p) {
        return p != null && p.isOnline() && !p.isDead()
                && (p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE);
    }

    private void driveBoss(BossGroup g, Mannequin boss) {
        FileConfiguration c = plugin.getConfig();
        Location loc = boss.getLocation();

        // Target selection: keep current until gone or out of leash.
        Player target = targetPlayer(g);
        double leash = c.getDouble("boss.leash-range", 48);
        // Distances are compared squared: with leash 48, a target more than 48 blocks away is
        // dropped.
        if (target != null && target.getLocation().distanceSquared(loc) > leash * leash) {
            g.target = null;
            target = null;
        }
        // A new target is searched only every 10 ticks, picking the nearest valid player strictly
        // inside the aggro radius.
        if (target == null && tick % 10 == 0) {
            double aggro = c.getDouble("boss.aggro-range", 24);
            double best = aggro * aggro;
            for (Player p : boss.getWorld().getPlayers()) {
                if (!valid(p)) continue;
                double d = p.getLocation().distanceSquared(loc);
                if (d < best) { best = d; target = p; }
            }
            if (target != null) g.target = target.getUniqueId();
        }

        if (target == null) {
            // While idle on the ground, horizontal motion is zeroed so the boss stops sliding
            // while vertical speed is kept.
            if (boss.isOnGround()) boss.setVelocity(new Vector(0, boss.getVelocity().getY(), 0));
            return;
        }

        Location tl = target.getLocation();
        Vector to = tl.toVector().subtract(loc.toVector());
        double dist = to.length();
        Vector flat = to.clone().setY(0);

        // Face the player (yaw/pitch) — the body follows via setBodyYaw.
        float yaw = (float) Math.toDegrees(Math.atan2(-flat.getX(), flat.getZ()));
        // Pitch aims 0.3 above the feet-to-feet height difference; the 0.01 floor keeps the angle
        // defined when the target is directly above or below.
        float pitch = (float) -Math.toDegrees(Math.atan2(to.getY() + 0.3, Math.max(0.01, flat.length())));
        boss.setRotation(yaw, pitch);
        boss.setBodyYaw(yaw);

        double range = c.getDouble("boss.attack-range", 2.6);

        // The boss stops closing in at 85% of attack range, so with the default 2.6 it halts near
        // 2.21 blocks, inside melee reach.
        if (dist > range * 0.85) {
            // Approach horizontally, keeping the current vertical velocity.
            double speed = c.getDouble("boss.speed", 0.26);
            // A near-zero horizontal offset gives no move rather than normalizing a zero vector.
            Vector move = flat.lengthSquared() > 1.0E-4 ? flat.normalize().multiply(speed) : new Vector();
            double vy = boss.getVelocity().getY();
            // On the ground with a one-block step ahead, vertical speed is set to 0.45 to hop onto
            // it.
            if (boss.isOnGround() && blockedAhead(boss, move)) vy = 0.45; // jump the 1-block stair
            boss.setVelocity(new Vector(move.getX(), vy, move.getZ()));
        } else if (boss.isOnGround()) {
            boss.setVelocity(new Vector(0, boss.getVelocity().getY(), 0));
        }

        // Melee within attack range.
        if (g.attackCooldown > 0) g.attackCooldown--;
        // The cooldown above counts down only on ticks where the boss has a target, since
        // driveBoss returns earlier otherwise; a hit needs range, zero cooldown and line of sight,
        // and the reset is at least one tick.
        if (dist <= range && g.attackCooldown == 0 && boss.hasLineOfSight(target)) {
            g.attackCooldown = Math.max(1, c.getInt("boss.attack-cooldown-ticks", 20));
            boss.swingMainHand();
            target.damage(bossDamage(boss), boss);
            g.glow(boss.getUniqueId(), c.getInt("eyes.glow-ticks-on-attack", 60));
            for (UUID gu : g.guards) g.glow(gu, c.getInt("eyes.glow-ticks-on-attack", 60));
        }

        // Abilities are checked every tick with a target, whether or not melee fired.
        abilities(g, boss, target, dist);
    }

    /** True when a solid block sits in the way but the 2 blocks above it are clear (a 1-block step up). */
    private boolean blockedAhead(LivingEntity e, Vector move) {
        // Without movement there is nothing ahead to check.
        if (move.lengthSquared() < 1.0E-6) return false;
        // Probes the block 0.7 blocks ahead along the move direction; it counts as a step only
        // with two free blocks above it for the body.
        Location ahead = e.getLocation().add(move.clone().normalize().multiply(0.7));
        Block feet = ahead.getBlock();
        Block head = feet.getRelative(0, 1, 0);
        Block above = feet.getRelative(0, 2, 0);
        return feet.getType().isSolid() && !head.getType().isSolid() && !above.getType().isSolid();
    }

    private void abilities(BossGroup g, Mannequin boss, Player target, double dist) {
        FileConfiguration c = plugin.getConfig();
        // Ability deadlines are absolute tick values, with configured seconds converted at 20
        // ticks each.
        long now = tick;
        World w = boss.getWorld();
        int glow = c.getInt("eyes.glow-ticks-on-attack", 60);

        // Teleport behind the player.
        if (c.getBoolean("abilities.teleport.enabled", true) && now >= g.nextTeleport
                && dist > c.getDouble("abilities.teleport.min-distance", 8)) {
            // The blink fires only beyond min-distance; the destination is 2 blocks opposite the
            // player's horizontal facing, at the player's own height.
            Location tl = target.getLocation();
            Vector back = tl.getDirection().setY(0);
            // A player looking straight up or down has no horizontal facing, so +Z is used
            // instead.
            if (back.lengthSquared() < 0.0001) back = new Vector(0, 0, 1);
            Location dest = tl.clone().subtract(back.normalize().multiply(2));
            dest.setY(tl.getY());
            // The boss moves only if the feet and head blocks at the destination are not solid.
            if (!dest.getBlock().getType().isSolid() && !dest.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
                w.spawnParticle(Particle.LARGE_SMOKE, boss.getLocation().add(0, 1, 0), 40, 0.3, 0.8, 0.3, 0.02);
                dest.setYaw(tl.getYaw());
                boss.teleport(dest);
                w.playSound(dest, Sound.ENTITY_ENDERMAN_TELEPORT, 1.5f, 0.5f);
                w.spawnParticle(Particle.LARGE_SMOKE, dest.clone().add(0, 1, 0), 40, 0.3, 0.8, 0.3, 0.02);
                g.glow(boss.getUniqueId(), glow);
            }
            // The cooldown restarts whether or not the spot was free, so a blocked destination
            // waits a full cooldown before the next try.
            g.nextTeleport = now + 20L * c.getInt("abilities.teleport.cooldown-seconds", 12);
        }

        // Fire: fireball + the player burns.
        if (c.getBoolean("abilities.fire.enabled", true) && now >= g.nextFire
                && dist < 20 && boss.hasLineOfSight(target)) {
            // Fire needs line of sight and a target within 20 blocks; the fireball is optional but
            // the burn always applies.
            if (c.getBoolean("abilities.fire.fireball", true)) {
                Location eye = boss.getEyeLocation();
                Vector dir = target.getEyeLocation().toVector().subtract(eye.toVector()).normalize();
                // The fireball spawns 0.8 blocks along the aim from the boss's eyes and flies at
                // 1.2 times the unit direction.
                SmallFireball fb = w.spawn(eye.add(dir.clone().multiply(0.8)), SmallFireball.class, f -> {
                    f.setShooter(boss);
                    f.setDirection(dir);
                    f.setIsIncendiary(false); // we want a target, not a griefed world
                });
                fb.setVelocity(dir.multiply(1.2));
            }
            // Burning is never shortened: the default 5 seconds gives 100 fire ticks, applied only
            // if larger than the current value.
            target.setFireTicks(Math.max(target.getFireTicks(), 20 * c.getInt("abilities.fire.burn-seconds", 5)));
            w.spawnParticle(Particle.FLAME, target.getLocation().add(0, 1, 0), 30, 0.4, 0.8, 0.4, 0.02);
            w.playSound(boss.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.2f, 0.6f);
            g.glow(boss.getUniqueId(), glow);
            g.nextFire = now + 20L * c.getInt("abilities.fire.cooldown-seconds", 8);
        }

        // Lightning effect on the player, plus configured damage.
        if (c.getBoolean("abilities.lightning.enabled", true) && now >= g.nextLightning && dist < 24) {
            // The strike is only a visual; the damage is the configured amount dealt by the boss,
            // at up to 24 blocks.
            Location tl = target.getLocation();
            w.strikeLightningEffect(tl);
            target.damage(c.getDouble("abilities.lightning.damage", 8), boss);
            g.glow(boss.getUniqueId(), glow);
            g.nextLightning = now + 20L * c.getInt("abilities.lightning.cooldown-seconds", 15);
        }
    }

    private void driveGuard(BossGroup g, IronGolem golem, Mannequin boss) {
        Player target = targetPlayer(g);
        // Guards chase the shared group target only within a fixed 48 blocks, and setTarget is
        // called only when the target changes.
        if (target != null && golem.getLocation().distanceSquared(target.getLocation()) < 48 * 48) {
            if (golem.getTarget() == null || !golem.getTarget().getUniqueId().equals(target.getUniqueId()))
                golem.setTarget(target);
            return;
        }
        // Without a chaseable target the guard is released and, every 20 ticks, walks back when
        // farther than follow-distance from the boss.
        if (golem.getTarget() != null) golem.setTarget(null);
        if (boss != null && tick % 20 == 0) {
            double follow = plugin.getConfig().getDouble("guards.follow-distance", 6);
            if (golem.getLocation().distanceSquared(boss.getLocation()) > follow * follow)
                golem.getPathfinder().moveTo(boss.getLocation(), 1.0);
        }
    }

    /* ---------- eyes / bar ---------- */

    private void updateEyes(BossGroup g) {
        // Eyes follow their member every tick and are lit while its eyeTimer is above zero or, for
        // a golem, while the group has a target and the golem targets something; the timer drops
        // by one per tick.
        for (UUID m : allMembers(g)) {
            Eyes eyes = g.eyes.get(m);
            if (eyes == null) continue;
            Entity e = g.world.getEntity(m);
            if (!(e instanceof LivingEntity le) || le.isDead()) continue;

            eyes.follow(le);
            int left = g.eyeTimer.getOrDefault(m, 0);
            boolean fighting = g.target != null && le instanceof IronGolem golem && golem.getTarget() != null;
            eyes.setLit(g.world, left > 0 || fighting);
            if (left > 0) g.eyeTimer.put(m, left - 1);
        }
    }

    private void updateBar(BossGroup g, Mannequin boss) {
        double max = attr(boss, Attribute.MAX_HEALTH);
        // Progress is health over maximum, clamped to 0..1; the max(1, ...) floor avoids dividing
        // by zero.
        g.bar.progress((float) Math.max(0, Math.min(1, boss.getHealth() / Math.max(1, max))));
        if (boss.customName() != null) g.bar.name(boss.customName());

        double r = plugin.getConfig().getDouble("boss.bossbar-range", 64);
        Location bl = boss.getLocation();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // barViewers records who sees the bar, so show and hide are sent only when a player
            // crosses the bossbar-range edge or changes world.
            boolean near = p.getWorld() == bl.getWorld() && p.getLocation().distanceSquared(bl) <= r * r;
            if (near && g.barViewers.add(p.getUniqueId())) p.showBossBar(g.bar);
            else if (!near && g.barViewers.remove(p.getUniqueId())) p.hideBossBar(g.bar);
        }
    }

    /* ---------- helpers ---------- */

    public List<UUID> allMembers(BossGroup g) {
        // Boss first, then guards, in a new list so callers may change the group while iterating.
        List<UUID> all = new ArrayList<>();
        if (g.boss != null) all.add(g.boss);
        all.addAll(g.guards);
        return all;
    }

    public void removeEyes(BossGroup g, UUID member) {
        Eyes eyes = g.eyes.remove(member);
        if (eyes != null && g.world != null) eyes.remove(g.world);
    }

    public void forgetMember(UUID member) { memberToGroup.remove(member); }

    public void playerGone(Player p) {
        // For a leaving player, clears per-group state through forget and hides the bar wherever
        // it was shown.
        for (BossGroup g : groups.values()) {
            g.forget(p);
            if (g.bar != null && g.barViewers.remove(p.getUniqueId())) p.hideBossBar(g.bar);
        }
    }

    private void saveSpawnPoint(Location at) {
        // The file is loaded first so an existing respawn-at entry survives the rewrite.
        YamlConfiguration y = YamlConfiguration.loadConfiguration(dataFile);
        y.set("spawn", at);
        save(y);
    }

    private void scheduleRespawn() {
        if (!plugin.getConfig().getBoolean("respawn.enabled", false)) return;
        // The delay is at least one minute; the deadline is stored as wall-clock milliseconds so
        // it outlasts restarts.
        int minutes = Math.max(1, plugin.getConfig().getInt("respawn.minutes", 60));
        YamlConfiguration y = YamlConfiguration.loadConfiguration(dataFile);
        y.set("respawn-at", System.currentTimeMillis() + minutes * 60_000L);
        save(y);
        Bukkit.broadcast(plugin.msg("respawn", "{minutes}", minutes));
        scheduleSavedRespawn();
    }

    private void scheduleSavedRespawn() {
        // Any earlier timer is cancelled first, so at most one respawn timer exists at a time.
        if (respawnTask != null) respawnTask.cancel();
        respawnTask = null;
        if (!plugin.getConfig().getBoolean("respawn.enabled", false)) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(dataFile);
        long at = y.getLong("respawn-at", 0);
        if (at <= 0) return;
        // Milliseconds become ticks at 50 ms each, with a floor of 20: a 60-minute deadline gives
        // 72,000 ticks, and one already passed fires after one second.
        long delayTicks = Math.max(20, (at - System.currentTimeMillis()) / 50);
        respawnTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            YamlConfiguration d = YamlConfiguration.loadConfiguration(dataFile);
            Location spawn = d.getLocation("spawn");
            // The deadline is cleared before spawning; a spawn happens only if the saved world is
            // loaded and no group is live.
            d.set("respawn-at", null);
            save(d);
            if (spawn != null && spawn.getWorld() != null && groups.isEmpty()) spawn(spawn);
        }, delayTicks);
    }

    public void reload() {
        // Re-arms the respawn timer under current settings and re-applies the bar colour to live
        // groups.
        scheduleSavedRespawn();
        for (BossGroup g : groups.values())
            if (g.bar != null) g.bar.color(barColor());
    }

    private void save(YamlConfiguration y) {
        try {
            // Creates the plugin folder if missing; a write failure is only logged.
            plugin.getDataFolder().mkdirs();
            y.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save data.yml: " + e.getMessage());
        }
    }

    /**
     * Does nothing when the entity lacks the attribute.
     */
    static void setBase(LivingEntity e, Attribute a, double v) {
        AttributeInstance i = e.getAttribute(a);
        if (i != null) i.setBaseValue(v);
    }

    static double attr(LivingEntity e, Attribute a) {
        AttributeInstance i = e.getAttribute(a);
        // Falls back to 20 when the attribute is missing.
        return i == null ? 20 : i.getValue();
    }
}
