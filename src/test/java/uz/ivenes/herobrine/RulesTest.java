/*
 * Checks the rules the jobs rest on: command argument checks, who may hurt or target whom, reward
 * payout, power-up caps, respawn timing across a restart, unload and load, colour fallback,
 * ability cooldowns and the aggro and leash distances. Like the job tests it drives the server
 * through console lines and reads output, entities and data.yml, but it also calls damage directly
 * on entities to set up exact attacker and victim pairs.
 */
package uz.ivenes.herobrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, related cases together. */
class RulesTest extends ServerTest {

    @Test
    void spawnUsageErrorsAndABlockedSpot() {
        String usage = "Usage: /herobrine spawn <world> <x> <y> <z>";
        // An unknown world and a non-number coordinate both give the usage line, and nothing
        // spawns.
        assertTrue(run("herobrine spawn nowhere 0 64 0").contains(usage));
        assertTrue(run("herobrine spawn world 0 x 0").contains(usage));
        // From the console there is no player to stand before, so the position must be given.
        assertTrue(run("herobrine spawn").contains("From the console use: /herobrine spawn <world> <x> <y> <z>"));
        assertTrue(all(Mannequin.class).isEmpty());
        run("join Steve 0 63 0", "as Steve herobrine spawn"); // stone 5 blocks ahead
        // Distance 0: with no room ahead, the boss spawns right on Steve's spot.
        assertEquals(0, one(Mannequin.class).getLocation().distanceSquared(player("Steve").getLocation()));
    }

    @Test
    void membersHitOnlyTheirTargetAndNeverEachOther() {
        // Steve's hit of 1 on entity 3, the boss after the two players, makes him the target and
        // leaves the boss at 999.
        run("join Steve 0 64 30", "join Alex 0 64 -30", "herobrine spawn world 0 64 0", "hit Steve 3 1");
        Mannequin boss = one(Mannequin.class);
        IronGolem guard = one(IronGolem.class);
        IronGolem outsider = world.spawn(new Location(world, 10, 64, 0), IronGolem.class, g -> { });
        Player alex = player("Alex");
        // None of these four hits lands: members do not hurt each other, the boss does not hurt
        // Alex, who is not the target, and a guard leaves the outside golem at 100.
        boss.damage(10, guard);
        guard.damage(10, boss);
        alex.damage(10, boss);
        outsider.damage(10, guard);
        assertEquals(List.of(999.0, 200.0, 20.0, 100.0),
                List.of(boss.getHealth(), guard.getHealth(), alex.getHealth(), outsider.getHealth()));
        // The boss's hits on the outside golem and on its target Steve both land: 100 - 10 = 90
        // and 20 - 5 = 15.
        outsider.damage(10, boss);
        player("Steve").damage(5, boss);
        assertEquals(List.of(90.0, 15.0), List.of(outsider.getHealth(), player("Steve").getHealth()));
    }

    @Test
    void rewardsGoToThoseWhoFoughtEnough() throws Exception {
        config("rewards.drops", List.of("DIAMOND:x", "NOT_AN_ITEM"));
        run("join Steve 0 64 30", "join Alex 0 64 -30", "herobrine spawn world 0 64 0");
        Mannequin boss = one(Mannequin.class);
        // Only projectiles hit him, so no player is the killer: the top damager is named.
        boss.damage(5, shotBy(player("Alex")));
        boss.damage(995, shotBy(player("Steve")));
        // With no lines, run just collects what the damage calls printed.
        String out = run();
        assertTrue(out.contains("Steve has slain Herobrine!"));
        assertTrue(out.contains("give Steve diamond 5"));
        assertFalse(out.contains("give Alex"));
        // A bad amount falls back to one item, while an unknown item is reported and skipped.
        assertTrue(out.contains("Bad amount in reward: DIAMOND:x"));
        assertTrue(out.contains("dropped DIAMOND x1"));
        assertTrue(out.contains("Unknown reward item: NOT_AN_ITEM"));
        assertFalse(out.contains("dropped NOT_AN_ITEM"));
    }

    private SmallFireball shotBy(Player p) {
        // The player is the fireball's shooter, so the hit is credited to him although he is not
        // the direct attacker.
        return world.spawn(p.getLocation(), SmallFireball.class, f -> f.setShooter(p));
    }

    @Test
    void powerUpIsCappedAndABossKillGivesMore() throws Exception {
        // Caps of 1100 health and 25 damage, so the second power-up is cut short.
        config("power-up.max-health", 1100.0, "power-up.max-damage", 25.0);
        // Two bosses: the one at x 0 kills Steve, then the other boss.
        run("join Steve 0 64 30", "herobrine spawn world 0 64 0", "herobrine spawn world 50 64 0");
        List<Mannequin> bosses = all(Mannequin.class);
        player("Steve").damage(100, bosses.get(0));
        // A player kill: 1000 to 1050 and 20 to 22, both under the caps, with health refilled to
        // the new maximum.
        assertTrue(run("herobrine info").contains("HP 1050/1050  damage 22  kills 1"));
        bosses.get(1).damage(5000, bosses.get(0));
        // After the boss kill both values sit at their caps, and damage gained 3, more than a
        // player kill's 2.
        assertTrue(run("herobrine info").contains("HP 1100/1100  damage 25  kills 2"));
    }

    @Test
    void respawnDeadlineSurvivesARestart() throws Exception {
        config("respawn.enabled", true, "respawn.minutes", 1);
        // The boss (entity 1) dies with respawn set to one minute, then the server restarts.
        run("herobrine spawn world 0 64 0", "hurt 1 MAGIC 1000", "restart");
        assertTrue(YamlConfiguration.loadConfiguration(file("data.yml")).getLong("respawn-at", 0) > 0);
        // 1150 ticks falls short of the 1200 a minute takes and 1210 is past it, so the respawn
        // keeps its one-minute deadline across the restart.
        assertFalse(run("tick 1150").contains("risen"));
        assertTrue(run("tick 60").contains("Herobrine has risen at 0 64 0!"));
    }

    @Test
    void unloadAndLoadRegroupTheMembersAndDropStaleEyes() {
        run("herobrine spawn world 0 64 0");
        // A display tagged as an eye for a random owner that no member has.
        TextDisplay stale = world.spawn(new Location(world, 0, 64, 0), TextDisplay.class,
                t -> plugin().keys().tag(t, Keys.ROLE_EYE, UUID.randomUUID()));
        run("unload");
        assertTrue(world.entities.isEmpty());
        run("load");
        // On load the orphan eye is removed while the members get their six eyes back.
        assertFalse(stale.isValid());
        assertEquals(6, all(TextDisplay.class).size());
        String out = run("herobrine info");
        // One group, still with both guards, not one group per reloaded entity.
        assertEquals(1, out.lines().filter(l -> l.startsWith("Alive") && l.endsWith("guards 2")).count());
        run("join Steve 0 64 10", "tick 20");
        // The reloaded boss still chases, moving toward Steve at z 10.
        assertTrue(one(Mannequin.class).getLocation().getZ() > 1);
    }

    @Test
    void aBadEyeColourFallsBackToTheDefault() throws Exception {
        // An unparsable colour falls back to the default rather than failing the spawn.
        config("eyes.color", "not a colour");
        run("herobrine spawn world 0 64 0", "tick 1");
        for (TextDisplay d : all(TextDisplay.class)) {
            assertEquals("#FFFF1A1A", String.valueOf(d.getBackgroundColor()));
        }
    }

    @Test
    void anAbilityWaitsForItsCooldownAndStaysOffWhenSwitchedOff() throws Exception {
        // Only lightning stays on, and melee does no damage.
        config("boss.damage", 0.0, "guards.damage", 0.0, "abilities.teleport.enabled", false,
                "abilities.fire.enabled", false);
        run("join Steve 0 64 15", "herobrine spawn world 0 64 0", "tick 10");
        Player steve = player("Steve");
        // Ten ticks in, one strike has cost Steve 8 of 20, with no fire and no teleport moving the
        // boss.
        assertEquals(12, steve.getHealth());
        assertEquals(0, steve.getFireTicks());
        assertTrue(one(Mannequin.class).getLocation().getZ() < 1);
        // Still 12 at 290 ticks but 4 by 310: the second strike waits for a cooldown that ends in
        // between.
        run("tick 280");
        assertEquals(12, steve.getHealth());
        run("tick 20");
        assertEquals(4, steve.getHealth());
    }

    @Test
    void bossChasesOnlyWithinAggroRangeAndLetsGoBeyondTheLeash() throws Exception {
        calm();
        config("boss.damage", 0.0, "guards.damage", 0.0);
        // Steve at 30 is outside aggro range, so the boss stays at z 0.
        run("join Steve 0 64 30", "herobrine spawn world 0 64 0", "tick 20");
        Mannequin boss = one(Mannequin.class);
        assertEquals(0, boss.getLocation().getZ());
        // At 20 he is inside it, and the boss walks toward him.
        run("tp Steve 0 64 20", "tick 20");
        double z = boss.getLocation().getZ();
        assertTrue(z > 0);
        // At 100 he is past the leash, and the boss stops where it was, within 0.3.
        run("tp Steve 0 64 100", "tick 20");
        assertEquals(z, boss.getLocation().getZ(), 0.3);
    }
}
