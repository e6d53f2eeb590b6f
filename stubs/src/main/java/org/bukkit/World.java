// Stand-in for the Paper API: a flat world, stone below y 64 and air above, holding its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class World {

    private final String name;
    /** The loaded entities, players included. */
    public final List<Entity> entities = new ArrayList<>();
    /** Entities of unloaded chunks, kept until they load again. */
    public final List<Entity> unloaded = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Creates the entity, lets the consumer set it up, then adds it. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        try {
            T e = type.getDeclaredConstructor().newInstance();
            e.teleport(at);
            setup.accept(e);
            add(e);
            return e;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), ex);
        }
    }

    public void add(Entity e) {
        if (e.number == 0) e.number = Bukkit.getServer().nextNumber();
        entities.add(e);
    }

    public Entity getEntity(UUID id) {
        return entities.stream().filter(e -> e.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) list.add(p);
        return list;
    }

    /* Nothing is rendered, so effects, sounds and particles do nothing. */

    public void strikeLightningEffect(Location at) {
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
                              double extra) {
    }

    /**
     * Only prints a line, unlike Paper, which spawns an item entity with a small random offset and
     * returns it; nothing is added to entities here.
     */
    public void dropItemNaturally(Location at, ItemStack item) {
        Bukkit.getServer().print(String.format(Locale.ROOT, "dropped %s x%d at %s %d %d %d", item.type(),
                item.amount(), name, at.getBlockX(), at.getBlockY(), at.getBlockZ()));
    }
}
