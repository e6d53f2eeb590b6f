// Stand-in for the Paper API: data tags kept on an entity, found again by an equal key.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        // Wrong type: ClassCastException here, IllegalArgumentException in Bukkit.
        return type.type.cast(values.get(key));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
