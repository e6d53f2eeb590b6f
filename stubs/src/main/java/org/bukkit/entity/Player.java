// Stand-in for the Paper API: a player; what the player is shown is printed, prefixed with [Name].
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private GameMode gameMode = GameMode.SURVIVAL;
    /** The boss bars the player sees. */
    public final Set<BossBar> bars = new LinkedHashSet<>();

    public Player(String name) {
        super(20);
        this.name = name;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    /** Online while in a world. */
    public boolean isOnline() {
        return loc != null && getWorld().entities.contains(this);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // Nothing is heard.
    }

    private void see(String what) {
        Bukkit.getServer().print("[" + name + "] " + what);
    }

    @Override
    public void sendMessage(Component message) {
        see(Server.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        see("title: " + Server.plain(title.title()) + " / " + Server.plain(title.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        if (bars.add(bar)) see("bar shown: " + Server.plain(bar.name()));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (bars.remove(bar)) see("bar hidden: " + Server.plain(bar.name()));
    }

    /** Back at 0 64 0 in world with full health, as after pressing Respawn. */
    void respawn() {
        dead = false;
        setHealth(getAttribute(Attribute.MAX_HEALTH).getValue());
        setFireTicks(0);
        // Always this spot, whereas Paper sends the player to their bed or the world spawn.
        teleport(new Location(Bukkit.getServer().getWorld("world"), 0, 64, 0));
    }
}
