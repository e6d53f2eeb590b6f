/*
 * Base for the plugin tests: each test gets a server in a fresh temporary folder, plus helpers to
 * run console lines, edit config.yml and reload, switch abilities off, and find files, entities,
 * players and the plugin. All server output goes to one buffer, which run empties after each read,
 * so each call returns only the lines its own steps printed.
 */
package uz.ivenes.herobrine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Each test starts the stand-in server in a temporary folder, with the plugin loaded from
 * target/classes as from its jar, and catches what it prints.
 */
abstract class ServerTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    @TempDir
    File dir;
    Console console;
    World world;

    @BeforeEach
    void start() {
        // The stream flushes on every line in UTF-8, so the buffer is complete whenever run reads
        // it.
        console = new Console(dir, new File("target/classes"), new PrintStream(out, true, StandardCharsets.UTF_8));
        console.enable();
        world = console.server.getWorld("world");
    }

    /** Runs console lines; returns what was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) console.run(line);
        String printed = out.toString(StandardCharsets.UTF_8);
        // Reset so the next call returns only its own output.
        out.reset();
        return printed;
    }

    /** Sets config values, given as path and value pairs, then reloads. */
    String config(Object... pairs) throws IOException {
        File f = file("config.yml");
        YamlConfiguration y = YamlConfiguration.loadConfiguration(f);
        // Keys and values alternate; an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) y.set((String) pairs[i], pairs[i + 1]);
        y.save(f);
        return run("herobrine reload");
    }

    /** No ability fires, so a test sees only what it is about. */
    void calm() throws IOException {
        config("abilities.teleport.enabled", false, "abilities.fire.enabled", false,
                "abilities.lightning.enabled", false);
    }

    File file(String name) {
        return new File(dir, "plugins/Herobrine/" + name);
    }

    <T extends Entity> List<T> all(Class<T> type) {
        // Only the overworld named world is searched, in the order it lists its entities.
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    <T extends Entity> T one(Class<T> type) {
        // Throws when there is none.
        return all(type).get(0);
    }

    HerobrinePlugin plugin() {
        return (HerobrinePlugin) console.server.plugin;
    }

    Player player(String name) {
        // Players stay in this map after quitting, so offline players are found too.
        return console.server.players.get(name);
    }
}
