/*
 * Drives each job of the Herobrine plugin end to end: every test feeds console lines through the
 * inherited run helper, then checks the printed output, the entities left in the world and the
 * YAML files the plugin writes. Settings are changed through config, which saves config.yml and
 * reloads the plugin before the steps that depend on them. Console commands name entities by
 * number, and the checks below show that joined players are numbered before the boss and its
 * group: with no player the boss is 1, after one join it is 2.
 */
package uz.ivenes.herobrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

/** One test for each job of the plugin, driven through the stand-in server's console. */
class JobsTest extends ServerTest {

    @Test
    void enableKeepsAnEditedConfigAndDisableCleansUp() throws Exception {
        // Writes a non-default health before the restart, so the restart shows whether enable
        // keeps the edited file or writes defaults over it.
        config("boss.health", 2000.0);
        String edited = Files.readString(file("config.yml").toPath());
        assertTrue(run("restart").contains("boss.health is 2000.0"));
        // The file must be exactly what was written: enable may read it but must not save over it.
        assertEquals(edited, Files.readString(file("config.yml").toPath()));
        // Steve at z 30 is within bar range of a boss at z 0, and five ticks let the bar appear,
        // so stop has a bar to hide.
        String out = run("join Steve 0 64 30", "herobrine spawn world 0 64 0", "tick 5", "stop");
        assertTrue(out.contains("[Steve] bar hidden: HEROBRINE"));
        // Stopping removes every eye display but leaves the boss body, still at the edited 2000
        // health.
        assertTrue(all(TextDisplay.class).isEmpty());
        assertEquals(2000, one(Mannequin.class).getHealth());
    }

    @Test
    void spawnAheadOfThePlayerWithGuardsEyesBarAndSavedPoint() {
        // A player at 0 64 0 with yaw 0 looks toward +z, so the boss lands 5 blocks ahead at z 5
        // and faces back at yaw 180.
        String out = run("join Steve 0 64 0", "as Steve herobrine spawn");
        Mannequin boss = one(Mannequin.class);
        Location at = boss.getLocation();
        assertEquals(List.of(0.0, 64.0, 5.0, 180f), List.of(at.getX(), at.getY(), at.getZ(), at.getYaw()));
        assertEquals(1000, boss.getHealth());
        assertEquals("HEROBRINE", Server.plain(boss.customName()));
        assertEquals("Herobrine", boss.getProfile().name());
        List<IronGolem> guards = all(IronGolem.class);
        assertEquals(2, guards.size());
        for (IronGolem g : guards) {
            assertEquals("guard", plugin().keys().role(g));
            assertEquals(200, g.getHealth());
        }
        // Six displays: two eyes for each of the three members, as the later drop to four after
        // one guard dies shows.
        assertEquals(6, all(TextDisplay.class).size());
        assertTrue(out.contains("[Steve] [Herobrine] Herobrine has risen at 0 64 5!"));
        // The spawn point is already in data.yml, with no stop or restart needed to write it.
        assertEquals(5, YamlConfiguration.loadConfiguration(file("data.yml")).getLocation("spawn").getZ());
        // The bar needs ticks to appear; five are enough.
        assertTrue(run("tick 5").contains("[Steve] bar shown: HEROBRINE"));
    }

    @Test
    void killRemovesEverythingWithoutLootOrRespawn() throws Exception {
        // Respawn is switched on only to show that kill bypasses it: no respawn-at deadline is
        // stored.
        config("respawn.enabled", true);
        run("herobrine spawn world 0 64 5");
        String out = run("herobrine kill");
        assertTrue(out.contains("Herobrine removed."));
        // None of the death handling runs: no drops, no slain broadcast, no respawn notice.
        assertFalse(out.contains("dropped") || out.contains("slain") || out.contains("returns"));
        // Boss, guards and eyes are all gone, so the world is empty.
        assertTrue(world.entities.isEmpty());
        assertNull(YamlConfiguration.loadConfiguration(file("data.yml")).get("respawn-at"));
        // A second kill finds nothing and reports that instead of failing.
        assertTrue(run("herobrine kill").contains("No Herobrine is active."));
    }

    @Test
    void reloadRereadsTheConfigAndRecoloursBars() throws Exception {
        run("join Steve 0 64 30", "herobrine spawn world 0 64 0", "tick 5");
        // config returns the reload's output; the bar Steve already sees turns blue, and info
        // reports the new 1500 health.
        assertTrue(config("boss.bossbar-color", "blue", "boss.health", 1500.0).contains("Config reloaded."));
        assertEquals(BossBar.Color.BLUE, player("Steve").bars.iterator().next().color());
        assertTrue(run("herobrine info").contains("Health: 1500.0"));
    }

    @Test
    void infoListsSettingsAndGroups() {
        // With no argument the command prints info: plugin name and version, configured stats,
        // ability switches and whether a boss is alive.
        String out = run("herobrine");
        assertTrue(out.contains("HEROBRINE — IveNeSHerobrineBoss 1.0.0"));
        assertTrue(out.contains("Health: 1000.0  Damage: 20.0  Guards: 2"));
        assertTrue(out.contains("Abilities: teleport on, fire on, lightning on"));
        assertTrue(out.contains("No Herobrine is active."));
        // Entity 1 is the boss, since no player joined; losing 10 leaves HP 990/1000.
        out = run("herobrine spawn world 0 64 5", "hurt 1 MAGIC 10", "herobrine info");
        assertTrue(out.contains("Alive at world 0 64 5  HP 990/1000  damage 20  kills 0  guards 2"));
        // An unknown subcommand prints the usage line.
        assertTrue(run("herobrine what").contains("Usage: /herobrine <spawn|kill|reload|info>"));
    }

    @Test
    void tabCompletesTheFirstArgumentByPrefix() {
        run("join Steve 0 64 0");
        // Matching is by prefix and ignores case, so SP completes to spawn.
        assertEquals("spawn", run("tab Steve herobrine SP").trim());
        // An empty prefix lists all four subcommands in this order.
        assertEquals("spawn kill reload info", run("tab Steve herobrine ").trim());
        // Only the first argument completes; a second word gets no suggestions.
        assertEquals("", run("tab Steve herobrine spawn w").trim());
    }

    @Test
    void bossWalksToTheNearestSurvivalPlayerAndHitsIt() throws Exception {
        // Abilities off, so every move and hit comes from walking and melee alone.
        calm();
        // Alex is closer at z 3 but in creative mode, so the boss must pass him over and pick
        // Steve at z 12.
        run("join Alex 0 64 3", "mode Alex creative", "join Steve 0 64 12", "herobrine spawn world 0 64 0");
        run("tick 40");
        Location at = one(Mannequin.class).getLocation();
        // After 40 ticks the boss is past z 7, more than halfway to Steve, and a yaw near 0 means
        // it faces +z toward him.
        assertTrue(at.getZ() > 7);
        assertEquals(0, at.getYaw(), 1);
        assertEquals(at.getZ(), one(TextDisplay.class).getLocation().getZ(), 0.3); // its eyes came along
        // Within 15 more ticks Steve gets the hit title, while Alex, never a target, keeps all 20
        // health.
        assertTrue(run("tick 15").contains("[Steve] title: HEROBRINE"));
        assertEquals(20, player("Alex").getHealth());
    }

    @Test
    void abilitiesTeleportBurnAndStrike() throws Exception {
        // With melee damage at 0, any health Steve loses can only come from the three abilities,
        // all still on.
        config("boss.damage", 0.0);
        // Ten ticks are enough for every ability to fire once at Steve, 15 blocks away.
        run("join Steve 0 64 15", "herobrine spawn world 0 64 0", "tick 10");
        Player steve = player("Steve");
        assertEquals(13, one(Mannequin.class).getLocation().getZ(), 0.3); // behind, then a step
        assertTrue(steve.getFireTicks() > 0);
        assertEquals(20 - 8 - 5, steve.getHealth()); // lightning, then the fireball
    }

    @Test
    void guardsChaseTheTargetThenWalkBackToTheBoss() throws Exception {
        calm();
        // A boss that cannot move keeps the fight about the guards, and guards that deal no damage
        // never end it with a kill.
        config("boss.speed", 0.0, "guards.damage", 0.0);
        run("join Steve 0 64 20", "herobrine spawn world 0 64 0", "tick 110");
        // After 110 ticks both guards have left the boss at z 0 and come within 5 blocks of Steve
        // at z 20.
        for (IronGolem g : all(IronGolem.class)) assertTrue(g.getLocation().getZ() > 15);
        assertEquals(4, all(TextDisplay.class).stream().filter(Entity::isGlowing).count()); // theirs
        // Creative mode drops Steve as the target; 120 ticks later each guard is back within 6
        // blocks (36 squared) of the boss.
        run("mode Steve creative", "tick 120");
        Location boss = one(Mannequin.class).getLocation();
        for (IronGolem g : all(IronGolem.class)) assertTrue(g.getLocation().distanceSquared(boss) <= 36);
    }

    @Test
    void eyesLightOnSpawnFollowTheirOwnerAndGoWithIt() {
        run("herobrine spawn world 0 64 0", "tick 1");
        Mannequin boss = one(Mannequin.class);
        List<TextDisplay> eyes = all(TextDisplay.class);
        assertEquals(6, eyes.size());
        // Color prints as #AARRGGBB here, so this compares the default background colour exactly.
        for (TextDisplay d : eyes) assertEquals("#FFFF1A1A", String.valueOf(d.getBackgroundColor()));
        // Eyes sit 1.535 blocks above the boss's position.
        assertEquals(boss.getLocation().getY() + 1.535, eyes.get(0).getLocation().getY(), 1e-6);
        run("tick 80");
        // The glow that came with the spawn is out 81 ticks after it.
        for (TextDisplay d : eyes) assertFalse(d.isGlowing());
        // Entity 4 is a guard, as the drop from six displays to four shows; 500 is more than its
        // 200 health, and its eyes go with it.
        run("hurt 4 MAGIC 500");
        assertEquals(4, all(TextDisplay.class).size());
    }

    @Test
    void barShowsHealthToPlayersInRange() {
        // Steve is 60 blocks from the boss and still gets the bar, so the bar range reaches at
        // least 60.
        run("join Steve 0 64 0", "herobrine spawn world 0 64 60");
        assertTrue(run("tick 5").contains("[Steve] bar shown: HEROBRINE"));
        // Entity 2 is the boss, Steve having taken 1; losing 250 of 1000 leaves progress 0.75.
        run("hurt 2 MAGIC 250", "tick 5");
        assertEquals(0.75f, player("Steve").bars.iterator().next().progress(), 1e-6);
        // At z -10 Steve is 70 blocks away, beyond range, so the bar is hidden.
        assertTrue(run("tp Steve 0 64 -10", "tick 5").contains("[Steve] bar hidden: HEROBRINE"));
    }

    @Test
    void whoeverHitsAMemberBecomesTheTarget() throws Exception {
        calm();
        // After 100 calm ticks Steve, 40 blocks off, hits the boss (entity 2) for 40, taking it to
        // 960 and making him the target.
        run("join Steve 0 64 40", "herobrine spawn world 0 64 0", "tick 100", "hit Steve 2 40", "tick 1");
        Player steve = player("Steve");
        assertEquals(960, one(Mannequin.class).getHealth());
        // The hit on the boss turns every guard toward Steve at once.
        for (IronGolem g : all(IronGolem.class)) assertEquals(steve, g.getTarget());
        // Every member's eyes light up once the group has a target.
        for (TextDisplay d : all(TextDisplay.class)) assertTrue(d.isGlowing());
        run("tick 20");
        // Twenty ticks later the boss has walked more than 4 blocks toward him.
        assertTrue(one(Mannequin.class).getLocation().getZ() > 4);
    }

    @Test
    void bossIgnoresFireFallAndTheLike() {
        run("herobrine spawn world 0 64 0");
        // Each listed cause is ignored entirely, so only the final MAGIC 100 counts: 1000 - 100 =
        // 900.
        for (String cause : List.of("FIRE", "FIRE_TICK", "LAVA", "HOT_FLOOR", "LIGHTNING", "FALL", "SUFFOCATION",
                "DROWNING", "CAMPFIRE")) {
            run("hurt 1 " + cause + " 100");
        }
        // Igniting the boss leaves it no fire ticks, while guard 4 keeps burning, so the fire
        // immunity is the boss's alone.
        run("ignite 1 5", "ignite 4 5", "hurt 1 MAGIC 100");
        Mannequin boss = one(Mannequin.class);
        assertEquals(900, boss.getHealth());
        assertEquals(0, boss.getFireTicks());
        assertTrue(one(IronGolem.class).getFireTicks() > 0);
    }

    @Test
    void membersTargetOnlyTheirTargetAndOutsideGolemsLeaveThemAlone() {
        run("join Steve 0 64 30", "join Alex 0 64 -30", "herobrine spawn world 0 64 0");
        IronGolem outsider = world.spawn(new Location(world, 10, 64, 0), IronGolem.class, g -> { });
        IronGolem guard = all(IronGolem.class).get(0);
        run("target 6 3", "target 6 1", "target 6 " + outsider.number);
        assertNull(guard.getTarget());
        run("hit Steve 3 1", "target 6 2");
        assertEquals(player("Steve"), guard.getTarget());
        run("target " + outsider.number + " 3");
        assertNull(outsider.getTarget());
        run("target " + outsider.number + " 2");
        assertEquals(player("Alex"), outsider.getTarget());
    }

    @Test
    void bossDeathPaysRewardsAndRespawns() throws Exception {
        // One minute is 1200 ticks at 20 per second, which the last line waits out.
        config("respawn.enabled", true, "respawn.minutes", 1);
        run("join Steve 0 64 30", "herobrine spawn world 0 64 0");
        // Steve's hit of 1000 on the boss (entity 2) kills it outright.
        String out = run("hit Steve 2 1000");
        assertTrue(out.contains("Steve has slain Herobrine!"));
        // The default rewards: a console command for the killer and two item drops at the death
        // spot, with no experience.
        assertTrue(out.contains("console ran: give Steve diamond 5"));
        assertTrue(out.contains("dropped NETHER_STAR x1 at world 0 64 0"));
        assertTrue(out.contains("dropped DIAMOND x3 at world 0 64 0"));
        assertFalse(out.contains("experience"));
        assertTrue(out.contains("Herobrine returns in 1 minutes."));
        // The guards go with the boss.
        assertTrue(all(IronGolem.class).isEmpty());
        assertTrue(run("tick 1200").contains("Herobrine has risen at 0 64 0!"));
    }

    @Test
    void deadGuardLeavesItsGroup() {
        run("join Steve 0 64 30", "herobrine spawn world 0 64 0");
        // Entity 5 is a guard, as the loss of one golem shows, and 200 matches its full health.
        String out = run("hit Steve 5 200");
        // A guard drops no iron ingots, only 5 experience.
        assertFalse(out.contains("IRON_INGOT"));
        assertTrue(out.contains("dropped 5 experience"));
        assertEquals(1, all(IronGolem.class).size());
        // Its two eyes go with it, and the group's guard count falls to 1.
        assertEquals(4, all(TextDisplay.class).size());
        assertTrue(run("herobrine info").contains("guards 1"));
    }

    @Test
    void aKillPowersTheBossUp() throws Exception {
        calm();
        run("join Steve 0 64 20", "herobrine spawn world 0 64 30", "tick 10");
        Mannequin boss = one(Mannequin.class);
        // The boss counts as the killer, and the death is handled by the next tick.
        player("Steve").damage(100, boss);
        String out = run("tick 1");
        assertTrue(out.contains("[Steve] title: HEROBRINE / took your soul..."));
        assertTrue(out.contains("[Steve] Herobrine took your soul."));
        // With their target dead, the guards drop it.
        for (IronGolem g : all(IronGolem.class)) assertNull(g.getTarget());
        // One player kill raises max health from 1000 to 1050 and damage from 20 to 22.
        assertEquals(1050, boss.getAttribute(Attribute.MAX_HEALTH).getValue());
        assertTrue(run("herobrine info").contains("damage 22  kills 1"));
        run("tick 99");
        // The eyes still glow 100 ticks after the kill, whereas the spawn glow was out by 81
        // ticks.
        for (TextDisplay d : all(TextDisplay.class)) assertTrue(d.isGlowing());
    }

    @Test
    void deathQuitAndWorldChangeEndTheFight() throws Exception {
        calm();
        config("boss.damage", 0.0, "guards.damage", 0.0);
        // Steve, 3 blocks from the boss, becomes the guard's target within ten ticks; with all
        // damage at 0 only death, world change or quitting can end the fight.
        run("join Steve 100 64 103", "herobrine spawn world 100 64 100", "tick 10");
        IronGolem guard = one(IronGolem.class);
        assertEquals(player("Steve"), guard.getTarget());
        // Entity 1 is Steve here; 100 MAGIC damage kills him, and within five ticks the guard lets
        // go.
        run("hurt 1 MAGIC 100", "tick 5");
        assertNull(guard.getTarget());
        // Moving Steve to world_nether hides his bar, and the tick after, the guard has no target.
        assertTrue(run("tp Steve 100 64 103", "tick 10", "tp Steve 0 64 0 0 world_nether").contains("bar hidden"));
        run("tick 1");
        assertNull(guard.getTarget());
        // Quitting hides the bar as well.
        assertTrue(run("tp Steve 100 64 103 0 world", "tick 10", "quit Steve").contains("bar hidden"));
    }

    @Test
    void aRestartBringsTheGroupBackFromItsTags() {
        // Entity 1 is the boss; the restart must keep its 900 health and rebuild the group from
        // the entities' tags.
        run("herobrine spawn world 0 64 0", "hurt 1 MAGIC 100", "restart");
        assertEquals(6, all(TextDisplay.class).size());
        String out = run("herobrine info");
        assertTrue(out.contains("Alive at world 0 64 0  HP 900/1000  damage 20  kills 0  guards 2"));
        // Exactly one alive line, so the restart did not register the boss twice.
        assertEquals(1, out.lines().filter(l -> l.startsWith("Alive")).count());
    }
}
