/*
 * Holds the persistent data keys for the plugin's namespace and reads and writes them on entities.
 * tag writes an entity's role and its group UUID as strings; role and group read them back. getInt
 * and getDouble read counters and bonuses, giving 0 when a key is absent, so 0 and never set look
 * the same.
 */
package uz.ivenes.herobrine;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Persistent Data Container keys.
 *
 * The values live on the entity itself.
 */
public final class Keys {

    public static final String ROLE_BOSS = "boss";
    public static final String ROLE_GUARD = "guard";
    public static final String ROLE_EYE = "eye";

    /**
     * Stores one of the ROLE_ constants.
     */
    public final NamespacedKey role;
    public final NamespacedKey group;     // the UUID of the entity's group
    public final NamespacedKey kills;     // how many kills the boss has made
    public final NamespacedKey bonusHealth;
    public final NamespacedKey bonusDamage;

    public Keys(HerobrinePlugin plugin) {
        role = new NamespacedKey(plugin, "role");
        group = new NamespacedKey(plugin, "group");
        kills = new NamespacedKey(plugin, "kills");
        bonusHealth = new NamespacedKey(plugin, "bonus_health");
        bonusDamage = new NamespacedKey(plugin, "bonus_damage");
    }

    public String role(Entity e) {
        return e.getPersistentDataContainer().get(role, PersistentDataType.STRING);
    }

    /**
     * A malformed UUID string returns null, the same result as a missing one.
     */
    public UUID group(Entity e) {
        String s = e.getPersistentDataContainer().get(group, PersistentDataType.STRING);
        if (s == null) {
            return null;
        }
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Overwrites any earlier role and group. groupId must not be null, because toString is called
     * on it.
     */
    public void tag(Entity e, String roleValue, UUID groupId) {
        PersistentDataContainer pdc = e.getPersistentDataContainer();
        pdc.set(role, PersistentDataType.STRING, roleValue);
        pdc.set(group, PersistentDataType.STRING, groupId.toString());
    }

    public int getInt(Entity e, NamespacedKey key) {
        Integer v = e.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
        // Unboxed with 0 as the default, so callers never get null.
        return v == null ? 0 : v;
    }

    public double getDouble(Entity e, NamespacedKey key) {
        Double v = e.getPersistentDataContainer().get(key, PersistentDataType.DOUBLE);
        return v == null ? 0 : v;
    }
}
