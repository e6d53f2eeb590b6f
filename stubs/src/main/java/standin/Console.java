// Stand-in for the Paper server: loads the plugin jar, keeps game time and does what console lines say.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Console {

    private static final String USAGE = "usage: <command> [args] | join NAME X Y Z | as NAME <command> | "
            + "tab NAME <command> [args] | tp NAME X Y Z [YAW] [WORLD] | mode NAME MODE | quit NAME | "
            + "hit NAME ID DAMAGE | hurt ID CAUSE DAMAGE | ignite ID SECONDS | target ID ID | tick N | list | "
            + "unload | load | restart | stop";

    public final Server server;
    private final File folder;
    private final File jar;
    private URLClassLoader loader;

    /** A server in folder, with the plugin from jar (a jar file or a classes folder). */
    public Console(File folder, File jar, PrintStream out) {
        this.folder = folder;
        this.jar = jar;
        server = new Server(out);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.out.println("usage: java -jar server.jar <plugin jar>");
            return;
        }
        Console console = new Console(new File("."), new File(args[0]), System.out);
        console.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            // each line is done by run
        }
        if (line == null) console.disable();
    }

    /** Loads the plugin in a class loader of its own, gives it plugins/NAME/ and enables it. */
    public void enable() {
        try {
            loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Console.class.getClassLoader());
            PluginMeta meta = new PluginMeta(new Yaml().load(loader.getResourceAsStream("plugin.yml")));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(meta.getMainClass()).getDeclaredConstructor()
                    .newInstance();
            plugin.init(server, meta, new File(folder, "plugins/" + meta.getName()));
            server.plugin = plugin;
            // No onLoad is called before onEnable, unlike Paper.
            plugin.onEnable();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + jar, e);
        }
    }

    /** Disables the plugin: its tasks and handlers go with it. */
    public void disable() {
        server.plugin.onDisable();
        server.getScheduler().cancelAll();
        server.getPluginManager().clear();
        server.plugin = null;
        try {
            loader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Does one console line; false after stop. */
    public boolean run(String line) {
        String[] a = line.trim().split(" +");
        try {
            switch (a[0]) {
                case "join" -> join(a);
                case "as" -> server.dispatchCommand(player(a[1]), line.trim().split(" +", 3)[2]);
                case "tab" -> tab(a, line.endsWith(" "));
                case "tp" -> tp(a);
                case "mode" -> player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
                case "quit" -> {
                    Player p = player(a[1]);
                    call(new PlayerQuitEvent(p));
                    p.getWorld().entities.remove(p);
                }
                case "hit" -> living(a[2]).damage(Double.parseDouble(a[3]), player(a[1]));
                case "hurt" -> {
                    LivingEntity e = living(a[1]);
                    e.hurt(new EntityDamageEvent(e, EntityDamageEvent.DamageCause.valueOf(a[2].toUpperCase(Locale.ROOT)),
                            Double.parseDouble(a[3])));
                }
                case "ignite" -> {
                    Entity e = entity(a[1]);
                    int ticks = 20 * Integer.parseInt(a[2]);
                    if (!call(new EntityCombustEvent(e)).isCancelled()) e.setFireTicks(ticks);
                }
                case "target" -> {
                    Mob m = (Mob) entity(a[1]);
                    LivingEntity t = living(a[2]);
                    // The mob always gets t itself; in Paper a handler can change the target
                    // through setTarget.
                    if (!call(new EntityTargetEvent(m, t)).isCancelled()) m.setTarget(t);
                }
                case "tick" -> {
                    for (int n = Integer.parseInt(a[1]); n > 0; n--) server.tick();
                }
                case "list" -> {
                    for (World w : server.worlds.values()) w.entities.forEach(e -> server.print(describe(e)));
                }
                case "unload" -> unload();
                case "load" -> load();
                case "restart" -> {
                    disable();
                    for (World w : server.worlds.values()) {
                        for (Entity e : w.getEntities()) if (!e.isPersistent()) e.remove();
                    }
                    enable();
                }
                case "stop" -> {
                    disable();
                    return false;
                }
                default -> {
                    if (server.plugin.getCommand(a[0]) == null) server.print(USAGE);
                    else server.dispatchCommand(server.getConsoleSender(), line);
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
            server.print(USAGE);
        }
        return true;
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private Player player(String name) {
        Player p = server.players.get(name);
        if (p == null || !p.isOnline()) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private Entity entity(String number) {
        int n = Integer.parseInt(number);
        for (World w : server.worlds.values()) {
            for (Entity e : w.entities) if (e.number == n) return e;
        }
        throw new IllegalArgumentException("no entity " + number);
    }

    private LivingEntity living(String number) {
        return (LivingEntity) entity(number);
    }

    private Location at(World w, String[] a, int i) {
        return new Location(w, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private void join(String[] a) {
        Player p = server.players.computeIfAbsent(a[1], Player::new);
        if (p.isOnline()) throw new IllegalArgumentException(a[1] + " is online");
        Location at = at(server.getWorld("world"), a, 2);
        p.teleport(at);
        p.setGameMode(GameMode.SURVIVAL);
        at.getWorld().add(p);
    }

    private void tab(String[] a, boolean trailingSpace) {
        PluginCommand cmd = server.plugin.getCommand(a[2]);
        if (cmd == null) throw new IllegalArgumentException("no command " + a[2]);
        String[] args = Arrays.copyOfRange(a, 3, a.length + (trailingSpace ? 1 : 0));
        if (trailingSpace) args[args.length - 1] = "";
        server.print(String.join(" ", cmd.tabComplete(player(a[1]), a[2], args)));
    }

    private void tp(String[] a) {
        Player p = player(a[1]);
        World from = p.getWorld();
        World to = a.length > 6 ? server.getWorld(a[6]) : from;
        if (to == null) throw new IllegalArgumentException("no world " + a[6]);
        Location at = at(to, a, 2);
        at.setYaw(a.length > 5 ? Float.parseFloat(a[5]) : p.getLocation().getYaw());
        p.teleport(at);
        if (to != from) call(new PlayerChangedWorldEvent(p));
    }

    /** Every entity but the players leaves; the persistent ones come back on load. */
    private void unload() {
        for (World w : server.worlds.values()) {
            List<Entity> gone = w.getEntities();
            gone.removeIf(e -> e instanceof Player);
            call(new EntitiesUnloadEvent(gone));
            // What the plugin removed meanwhile stays gone.
            for (Entity e : gone) {
                if (!w.entities.contains(e)) continue;
                if (!e.isPersistent()) e.remove();
                else if (w.entities.remove(e)) w.unloaded.add(e);
            }
        }
    }

    private void load() {
        for (World w : server.worlds.values()) {
            List<Entity> back = new ArrayList<>(w.unloaded);
            w.unloaded.clear();
            back.forEach(w::add);
            call(new EntitiesLoadEvent(back));
        }
    }

    /** One line of the list: number, type, name, place, health, target, tags, fire, looks. */
    private static String describe(Entity e) {
        Location l = e.getLocation();
        StringBuilder s = new StringBuilder("#" + e.number + " " + e.getClass().getSimpleName());
        if (e instanceof Player p) s.append(" ").append(p.getName());
        else if (e.customName() != null) s.append(" \"").append(Server.plain(e.customName())).append('"');
        s.append(String.format(Locale.ROOT, " %s %.1f %.1f %.1f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ()));
        if (e instanceof LivingEntity le) {
            s.append(String.format(Locale.ROOT, " hp %.1f/%.1f", le.getHealth(),
                    le.getAttribute(Attribute.MAX_HEALTH).getValue()));
        }
        if (e instanceof Mob m && m.getTarget() != null) s.append(" target #").append(m.getTarget().number);
        s.append(" tags ").append(e.getPersistentDataContainer());
        if (e.getFireTicks() > 0) s.append(" fire ").append(e.getFireTicks());
        if (e instanceof TextDisplay d) s.append(" glow ").append(d.isGlowing()).append(" bg ").append(d.getBackgroundColor());
        if (e instanceof Player p) {
            s.append(" ").append(p.getGameMode()).append(" bars ").append(p.bars.stream()
                    .map(b -> Server.plain(b.name()) + String.format(Locale.ROOT, " %.2f", b.progress()))
                    .collect(Collectors.joining(", ", "[", "]")));
        }
        return s.toString();
    }
}
