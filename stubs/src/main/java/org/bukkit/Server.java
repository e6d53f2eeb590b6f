// Stand-in for the Paper API: the stand-in server's state (worlds, players, the plugin, output).
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {

    public final Map<String, World> worlds = new LinkedHashMap<>();
    /** Every player that ever joined, online or not, by name. */
    public final Map<String, Player> players = new LinkedHashMap<>();
    public JavaPlugin plugin;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            print(plain(message));
        }
    };
    private int lastNumber;

    public Server(PrintStream out) {
        this.out = out;
        for (String name : List.of("world", "world_nether")) worlds.put(name, new World(name));
        Bukkit.setServer(this);
    }

    public static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    public void print(String line) {
        out.println(line);
    }

    /** The number the console names the next added entity by. */
    public int nextNumber() {
        return ++lastNumber;
    }

    /** One game tick: the scheduler's tasks first, then every entity. */
    public void tick() {
        scheduler.tick();
        for (World w : worlds.values()) {
            for (var e : w.getEntities()) if (e.isValid()) e.tick();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        Player p = known(id);
        return p != null && p.isOnline() ? p : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = known(id);
        // A player who never joined has no name.
        return p != null ? p : () -> null;
    }

    private Player known(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public void broadcast(Component message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Runs a plugin command; any other command is only printed, as no plugin owns it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand cmd = plugin == null ? null : plugin.getCommand(words[0]);
        // An unknown command is only printed and counts as handled here, whereas Bukkit's
        // dispatchCommand returns false for a command it cannot find.
        if (cmd == null) {
            print((sender instanceof Player p ? p.getName() : "console") + " ran: " + line);
            return true;
        }
        return cmd.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
