package uz.ivenes.herobrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the plugin, driven through the stand-in server's console. */
class JobsTest {

    @TempDir
    File dir;
    Host host;

    @BeforeEach
    void start() {
        host = new Host(dir);
    }

    @Test
    void enableKeepsAnEditedConfigAndDisableCleansUp() throws Exception {
        host.config("boss.health", 2000.0);
        String edited = Files.readString(host.file("config.yml").toPath());
        assertTrue(host.run("restart").contains("boss.health is 2000.0"));
        assertEquals(edited, Files.readString(host.file("config.yml").toPath()));
        String out = host.run("join Steve 0 64 30", "herobrine spawn world 0 64 0", "tick 5", "stop");
        assertTrue(out.contains("[Steve] bar hidden: HEROBRINE"));
        assertTrue(host.all(TextDisplay.class).isEmpty());
        assertEquals(2000, host.one(Mannequin.class).getHealth());
    }

    @Test
    void spawnAheadOfThePlayerWithGuardsEyesBarAndSavedPoint() {
        String out = host.run("join Steve 0 64 0", "as Steve herobrine spawn");
        Mannequin boss = host.one(Mannequin.class);
        Location at = boss.getLocation();
        assertEquals(List.of(0.0, 64.0, 5.0, 180f), List.of(at.getX(), at.getY(), at.getZ(), at.getYaw()));
        assertEquals(1000, boss.getHealth());
        assertEquals("HEROBRINE", Server.plain(boss.customName()));
        assertEquals("Herobrine", boss.getProfile().name());
        List<IronGolem> guards = host.all(IronGolem.class);
        assertEquals(2, guards.size());
        for (IronGolem g : guards) {
            assertEquals("guard", host.plugin().keys().role(g));
            assertEquals(200, g.getHealth());
        }
        assertEquals(6, host.all(TextDisplay.class).size());
        assertTrue(out.contains("[Steve] [Herobrine] Herobrine has risen at 0 64 5!"));
        assertEquals(5, YamlConfiguration.loadConfiguration(host.file("data.yml")).getLocation("spawn").getZ());
        assertTrue(host.run("tick 5").contains("[Steve] bar shown: HEROBRINE"));
    }

    @Test
    void killRemovesEverythingWithoutLootOrRespawn() throws Exception {
        host.config("respawn.enabled", true);
        host.run("herobrine spawn world 0 64 5");
        String out = host.run("herobrine kill");
        assertTrue(out.contains("Herobrine removed."));
        assertFalse(out.contains("dropped") || out.contains("slain") || out.contains("returns"));
        assertTrue(host.world.entities.isEmpty());
        assertNull(YamlConfiguration.loadConfiguration(host.file("data.yml")).get("respawn-at"));
        assertTrue(host.run("herobrine kill").contains("No Herobrine is active."));
    }

    @Test
    void reloadRereadsTheConfigAndRecoloursBars() throws Exception {
        host.run("join Steve 0 64 30", "herobrine spawn world 0 64 0", "tick 5");
        assertTrue(host.config("boss.bossbar-color", "blue", "boss.health", 1500.0).contains("Config reloaded."));
        assertEquals(BossBar.Color.BLUE, host.player("Steve").bars.iterator().next().color());
        assertTrue(host.run("herobrine info").contains("Health: 1500.0"));
    }

    @Test
    void infoListsSettingsAndGroups() {
        String out = host.run("herobrine");
        assertTrue(out.contains("HEROBRINE — IveNeSHerobrineBoss 1.0.0"));
        assertTrue(out.contains("Health: 1000.0  Damage: 20.0  Guards: 2"));
        assertTrue(out.contains("Abilities: teleport on, fire on, lightning on"));
        assertTrue(out.contains("No Herobrine is active."));
        out = host.run("herobrine spawn world 0 64 5", "hurt 1 MAGIC 10", "herobrine info");
        assertTrue(out.contains("Alive at world 0 64 5  HP 990/1000  damage 20  kills 0  guards 2"));
        assertTrue(host.run("herobrine what").contains("Usage: /herobrine <spawn|kill|reload|info>"));
    }

    @Test
    void tabCompletesTheFirstArgumentByPrefix() {
        host.run("join Steve 0 64 0");
        assertEquals("spawn", host.run("tab Steve herobrine SP").trim());
        assertEquals("spawn kill reload info", host.run("tab Steve herobrine ").trim());
        assertEquals("", host.run("tab Steve herobrine spawn w").trim());
    }

    @Test
    void bossWalksToTheNearestSurvivalPlayerAndHitsIt() throws Exception {
        host.calm();
        host.run("join Alex 0 64 3", "mode Alex creative", "join Steve 0 64 12", "herobrine spawn world 0 64 0");
        host.run("tick 40");
        Location at = host.one(Mannequin.class).getLocation();
        assertTrue(at.getZ() > 7);
        assertEquals(0, at.getYaw(), 1);
        assertEquals(at.getZ(), host.one(TextDisplay.class).getLocation().getZ(), 0.3); // its eyes came along
        assertTrue(host.run("tick 15").contains("[Steve] title: HEROBRINE"));
        assertEquals(20, host.player("Alex").getHealth());
    }

    @Test
    void abilitiesTeleportBurnAndStrike() throws Exception {
        host.config("boss.damage", 0.0);
        host.run("join Steve 0 64 15", "herobrine spawn world 0 64 0", "tick 10");
        Player steve = host.player("Steve");
        assertEquals(13, host.one(Mannequin.class).getLocation().getZ(), 0.3); // behind, then a step
        assertTrue(steve.getFireTicks() > 0);
        assertEquals(20 - 8 - 5, steve.getHealth()); // lightning, then the fireball
    }

    @Test
    void guardsChaseTheTargetThenWalkBackToTheBoss() throws Exception {
        host.calm();
        host.config("boss.speed", 0.0, "guards.damage", 0.0);
        host.run("join Steve 0 64 20", "herobrine spawn world 0 64 0", "tick 110");
        for (IronGolem g : host.all(IronGolem.class)) assertTrue(g.getLocation().getZ() > 15);
        assertEquals(4, host.all(TextDisplay.class).stream().filter(Entity::isGlowing).count()); // theirs
        host.run("mode Steve creative", "tick 120");
        Location boss = host.one(Mannequin.class).getLocation();
        for (IronGolem g : host.all(IronGolem.class)) assertTrue(g.getLocation().distanceSquared(boss) <= 36);
    }

    @Test
    void eyesLightOnSpawnFollowTheirOwnerAndGoWithIt() {
        host.run("herobrine spawn world 0 64 0", "tick 1");
        Mannequin boss = host.one(Mannequin.class);
        List<TextDisplay> eyes = host.all(TextDisplay.class);
        assertEquals(6, eyes.size());
        for (TextDisplay d : eyes) assertEquals("#FFFF1A1A", String.valueOf(d.getBackgroundColor()));
        assertEquals(boss.getLocation().getY() + 1.535, eyes.get(0).getLocation().getY(), 1e-6);
        host.run("tick 80");
        for (TextDisplay d : eyes) assertFalse(d.isGlowing());
        host.run("hurt 4 MAGIC 500");
        assertEquals(4, host.all(TextDisplay.class).size());
    }

    @Test
    void barShowsHealthToPlayersInRange() {
        host.run("join Steve 0 64 0", "herobrine spawn world 0 64 60");
        assertTrue(host.run("tick 5").contains("[Steve] bar shown: HEROBRINE"));
        host.run("hurt 2 MAGIC 250", "tick 5");
        assertEquals(0.75f, host.player("Steve").bars.iterator().next().progress(), 1e-6);
        assertTrue(host.run("tp Steve 0 64 -10", "tick 5").contains("[Steve] bar hidden: HEROBRINE"));
    }

    @Test
    void whoeverHitsAMemberBecomesTheTarget() throws Exception {
        host.calm();
        host.run("join Steve 0 64 40", "herobrine spawn world 0 64 0", "tick 100", "hit Steve 2 40", "tick 1");
        Player steve = host.player("Steve");
        assertEquals(960, host.one(Mannequin.class).getHealth());
        for (IronGolem g : host.all(IronGolem.class)) assertEquals(steve, g.getTarget());
        for (TextDisplay d : host.all(TextDisplay.class)) assertTrue(d.isGlowing());
        host.run("tick 20");
        assertTrue(host.one(Mannequin.class).getLocation().getZ() > 4);
    }

    @Test
    void bossIgnoresFireFallAndTheLike() {
        host.run("herobrine spawn world 0 64 0");
        for (String cause : List.of("FIRE", "FIRE_TICK", "LAVA", "HOT_FLOOR", "LIGHTNING", "FALL", "SUFFOCATION",
                "DROWNING", "CAMPFIRE")) {
            host.run("hurt 1 " + cause + " 100");
        }
        host.run("ignite 1 5", "ignite 4 5", "hurt 1 MAGIC 100");
        Mannequin boss = host.one(Mannequin.class);
        assertEquals(900, boss.getHealth());
        assertEquals(0, boss.getFireTicks());
        assertTrue(host.one(IronGolem.class).getFireTicks() > 0);
    }

    @Test
    void membersTargetOnlyTheirTargetAndOutsideGolemsLeaveThemAlone() {
        host.run("join Steve 0 64 30", "join Alex 0 64 -30", "herobrine spawn world 0 64 0");
        IronGolem outsider = host.world.spawn(new Location(host.world, 10, 64, 0), IronGolem.class, g -> { });
        IronGolem guard = host.all(IronGolem.class).get(0);
        host.run("target 6 3", "target 6 1", "target 6 " + outsider.number);
        assertNull(guard.getTarget());
        host.run("hit Steve 3 1", "target 6 2");
        assertEquals(host.player("Steve"), guard.getTarget());
        host.run("target " + outsider.number + " 3");
        assertNull(outsider.getTarget());
        host.run("target " + outsider.number + " 2");
        assertEquals(host.player("Alex"), outsider.getTarget());
    }

    @Test
    void bossDeathPaysRewardsAndRespawns() throws Exception {
        host.config("respawn.enabled", true, "respawn.minutes", 1);
        host.run("join Steve 0 64 30", "herobrine spawn world 0 64 0");
        String out = host.run("hit Steve 2 1000");
        assertTrue(out.contains("Steve has slain Herobrine!"));
        assertTrue(out.contains("console ran: give Steve diamond 5"));
        assertTrue(out.contains("dropped NETHER_STAR x1 at world 0 64 0"));
        assertTrue(out.contains("dropped DIAMOND x3 at world 0 64 0"));
        assertFalse(out.contains("experience"));
        assertTrue(out.contains("Herobrine returns in 1 minutes."));
        assertTrue(host.all(IronGolem.class).isEmpty());
        assertTrue(host.run("tick 1200").contains("Herobrine has risen at 0 64 0!"));
    }

    @Test
    void deadGuardLeavesItsGroup() {
        host.run("join Steve 0 64 30", "herobrine spawn world 0 64 0");
        String out = host.run("hit Steve 5 200");
        assertFalse(out.contains("IRON_INGOT"));
        assertTrue(out.contains("dropped 5 experience"));
        assertEquals(1, host.all(IronGolem.class).size());
        assertEquals(4, host.all(TextDisplay.class).size());
        assertTrue(host.run("herobrine info").contains("guards 1"));
    }

    @Test
    void aKillPowersTheBossUp() throws Exception {
        host.calm();
        host.run("join Steve 0 64 20", "herobrine spawn world 0 64 30", "tick 10");
        Mannequin boss = host.one(Mannequin.class);
        host.player("Steve").damage(100, boss);
        String out = host.run("tick 1");
        assertTrue(out.contains("[Steve] title: HEROBRINE / took your soul..."));
        assertTrue(out.contains("[Steve] Herobrine took your soul."));
        for (IronGolem g : host.all(IronGolem.class)) assertNull(g.getTarget());
        assertEquals(1050, boss.getAttribute(Attribute.MAX_HEALTH).getValue());
        assertTrue(host.run("herobrine info").contains("damage 22  kills 1"));
        host.run("tick 99");
        for (TextDisplay d : host.all(TextDisplay.class)) assertTrue(d.isGlowing());
    }

    @Test
    void deathQuitAndWorldChangeEndTheFight() throws Exception {
        host.calm();
        host.config("boss.damage", 0.0, "guards.damage", 0.0);
        host.run("join Steve 100 64 103", "herobrine spawn world 100 64 100", "tick 10");
        IronGolem guard = host.one(IronGolem.class);
        assertEquals(host.player("Steve"), guard.getTarget());
        host.run("hurt 1 MAGIC 100", "tick 5");
        assertNull(guard.getTarget());
        assertTrue(host.run("tp Steve 100 64 103", "tick 10", "tp Steve 0 64 0 0 world_nether").contains("bar hidden"));
        host.run("tick 1");
        assertNull(guard.getTarget());
        assertTrue(host.run("tp Steve 100 64 103 0 world", "tick 10", "quit Steve").contains("bar hidden"));
    }

    @Test
    void aRestartBringsTheGroupBackFromItsTags() {
        host.run("herobrine spawn world 0 64 0", "hurt 1 MAGIC 100", "restart");
        assertEquals(6, host.all(TextDisplay.class).size());
        String out = host.run("herobrine info");
        assertTrue(out.contains("Alive at world 0 64 0  HP 900/1000  damage 20  kills 0  guards 2"));
        assertEquals(1, out.lines().filter(l -> l.startsWith("Alive")).count());
    }
}
