/*
 * Sets up the plugin on enable: writes the default config if none exists, creates the PDC keys and
 * one BossManager, and passes that manager to both the listener and the command before starting
 * it. Also provides helpers for MiniMessage text, config-driven messages with a prefix, and the
 * eye color read from config.
 */
package uz.ivenes.herobrine;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Color;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: wires up the boss manager, listener and command.
 */
public final class HerobrinePlugin extends JavaPlugin {

    private final MiniMessage mini = MiniMessage.miniMessage();
    private Keys keys;
    private BossManager bosses;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        keys = new Keys(this);
        bosses = new BossManager(this);

        getServer().getPluginManager().registerEvents(new CombatListener(this, bosses), this);

        // getCommand returns null when plugin.yml does not declare the command; the command is
        // then skipped and enabling continues.
        PluginCommand cmd = getCommand("herobrine");
        if (cmd != null) {
            HerobrineCommand hc = new HerobrineCommand(this, bosses);
            cmd.setExecutor(hc);
            cmd.setTabCompleter(hc);
        }

        // Started only after the listener and command are registered.
        bosses.start();

        /* Boss health above 1024 may need a higher max-health cap in spigot.yml;
         * point it out once. */
        double max = getConfig().getDouble("boss.health", 1000.0);
        if (max > 1024.0) {
            getLogger().info("boss.health is " + max + ": make sure spigot.yml"
                    + " settings.attribute.maxHealth.max is at least that (default 2048).");
        }
    }

    @Override
    public void onDisable() {
        // bosses stays null if enabling failed before it was created.
        if (bosses != null) {
            bosses.stop();
        }
    }

    public Keys keys() {
        return keys;
    }

    /** MiniMessage deserialization; null is treated as empty text. */
    public Component mm(String s) {
        return mini.deserialize(s == null ? "" : s);
    }

    public Component msg(String key, Object... pairs) {
        // A missing message falls back to its key. Pairs replace literal text in order, so
        // msg("x", "%n%", 3) turns %n% into 3; an unpaired last element is ignored.
        String text = getConfig().getString("messages." + key, key);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        // The prefix comes from config, or is empty, and is put in front before MiniMessage
        // parsing.
        return mm(getConfig().getString("messages.prefix", "") + text);
    }

    public Color eyeColor() {
        // The # is stripped and the rest is parsed as hex; the mask keeps the low 24 bits, so
        // 1FF0000 becomes FF0000. Text that is not hex, or is too large for an int, falls back to
        // the default color.
        String hex = getConfig().getString("eyes.color", "#FF1A1A").replace("#", "").trim();
        try {
            return Color.fromRGB(Integer.parseInt(hex, 16) & 0xFFFFFF);
        } catch (NumberFormatException e) {
            return Color.fromRGB(0xFF1A1A);
        }
    }
}
