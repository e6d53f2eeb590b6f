/*
 * Runs the /herobrine command and completes its first argument. With no arguments it shows info.
 * The subcommand is matched in lowercase, so SPAWN and spawn act the same. spawn either parses a
 * world and coordinates or picks a spot in front of the calling player. kill, reload and info work
 * through BossManager and the plugin's config and messages. onCommand always returns true, so
 * Bukkit never prints the plugin.yml usage text; bad input gets its own message.
 */
package uz.ivenes.herobrine;

import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * /herobrine [spawn|kill|reload|info]
 */
public final class HerobrineCommand implements TabExecutor {

    private static final List<String> SUBS = List.of("spawn", "kill", "reload", "info");

    private final HerobrinePlugin plugin;
    private final BossManager bosses;

    public HerobrineCommand(HerobrinePlugin plugin, BossManager bosses) {
        this.plugin = plugin;
        this.bosses = bosses;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Locale.ROOT keeps lowercasing the same on every server locale.
        String sub = args.length == 0 ? "info" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "spawn" -> {
                // Five or more arguments pick the explicit form; anything after the z coordinate
                // is ignored.
                if (args.length >= 5) {
                    /* Explicit coordinates are listed after the world, in the usual
                     * Minecraft order: /herobrine spawn <world> <x> <y> <z>. */
                    World world = plugin.getServer().getWorld(args[1]);
                    try {
                        if (world == null) {
                            // An unknown world is thrown as IllegalArgumentException so it shares
                            // the usage message with bad numbers. NumberFormatException is a
                            // subclass, and an IllegalArgumentException thrown by spawn itself is
                            // caught the same way.
                            throw new IllegalArgumentException();
                        }
                        bosses.spawn(new Location(world,
                                Double.parseDouble(args[2]), Double.parseDouble(args[3]),
                                Double.parseDouble(args[4])));
                    } catch (IllegalArgumentException ex) {
                        sender.sendMessage(plugin.mm("<red>Usage: /"
                                + label + " spawn <world> <x> <y> <z>"));
                    }
                } else if (sender instanceof Player p) {
                    /* Otherwise five blocks ahead of the player, at the same height,
                     * facing the player. */
                    Location at = p.getLocation().clone()
                            .add(p.getLocation().getDirection().setY(0).normalize().multiply(5));
                    // Yaw 0 looks toward +Z, so a player at z=10 gets a spot at z=15 at the same
                    // feet height.
                    at.setY(p.getLocation().getY());
                    // Both the feet block and the block above must be free, so a two-block-tall
                    // body fits.
                    if (at.getBlock().getType().isSolid() || at.clone().add(0, 1, 0)
                            .getBlock().getType().isSolid()) {
                        // The fallback spot still gets the turned yaw below.
                        at = p.getLocation(); // blocked: use the player's own spot
                    }
                    // Turning the yaw by 180 makes the boss face the player; a player at yaw 90
                    // gives a boss at 270.
                    at.setYaw(p.getLocation().getYaw() + 180);
                    bosses.spawn(at);
                } else {
                    sender.sendMessage(plugin.mm("<red>From the console use:"
                            + " /" + label + " spawn <world> <x> <y> <z>"));
                }
            }
            case "kill" -> {
                // The count only chooses between the two messages.
                int n = bosses.killAll();
                sender.sendMessage(n > 0 ? plugin.msg("removed") : plugin.msg("none"));
            }
            case "reload" -> {
                // The config is reloaded first so that bosses.reload reads the new values.
                plugin.reloadConfig();
                bosses.reload();
                sender.sendMessage(plugin.msg("reloaded"));
            }
            case "info" -> info(sender);
            default -> sender.sendMessage(plugin.mm("<gray>Usage: <white>/"
                    + label + " <spawn|kill|reload|info>"));
        }
        return true;
    }

    private void info(CommandSender s) {
        FileConfiguration c = plugin.getConfig();
        s.sendMessage(plugin.mm("<dark_red><bold>HEROBRINE</bold></dark_red>"
                + " <gray>\u2014 IveNeSHerobrineBoss " + plugin.getPluginMeta().getVersion()));
        // A missing config key shows as 0 here.
        s.sendMessage(plugin.mm("<gray>Health: <white>" + c.getDouble("boss.health")
                + "</white>  Damage: <white>" + c.getDouble("boss.damage")
                + "</white>  Guards: <white>" + c.getInt("guards.count") + "</white>"));
        s.sendMessage(plugin.mm("<gray>Abilities: <white>teleport "
                + onOff(c.getBoolean("abilities.teleport.enabled")) + ", fire "
                + onOff(c.getBoolean("abilities.fire.enabled")) + ", lightning "
                + onOff(c.getBoolean("abilities.lightning.enabled"))));
        if (bosses.groups().isEmpty()) {
            s.sendMessage(plugin.msg("none"));
            return;
        }
        for (BossGroup g : bosses.groups()) {
            // A group with no world, no boss id, or a boss that is not currently loaded is
            // reported as guards without Herobrine.
            Entity e = g.world == null || g.boss == null ? null : g.world.getEntity(g.boss);
            if (e instanceof LivingEntity boss) {
                Location l = boss.getLocation();
                // Max health shows as 0 when the boss has no MAX_HEALTH attribute.
                double max = boss.getAttribute(Attribute.MAX_HEALTH) == null ? 0 :
                        boss.getAttribute(Attribute.MAX_HEALTH).getValue();
                s.sendMessage(plugin.mm("<gray>Alive at <white>" + l.getWorld().getName() + " "
                        + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ()
                        + "</white>  HP <red>" + Math.round(boss.getHealth()) + "/" + Math.round(max)
                        + "</red>  damage <red>" + Math.round(bosses.bossDamage(boss)) + "</red>"
                        + "  kills <red>" + plugin.keys().getInt(boss, plugin.keys().kills)
                        + "</red>  guards <white>" + g.guards.size()));
            } else {
                s.sendMessage(plugin.mm("<gray>Guards without Herobrine: <white>" + g.guards.size()));
            }
        }
    }

    private static String onOff(boolean b) {
        return b ? "on" : "off";
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Prefix match on the first argument: re gives reload. Other positions get an empty
            // list.
            return SUBS.stream().filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
        }
        return List.of();
    }
}
