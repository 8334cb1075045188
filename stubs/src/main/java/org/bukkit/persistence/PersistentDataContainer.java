// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Values kept under keys, carried by a snapshot and written back with it. */
public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public PersistentDataContainer(Map<NamespacedKey, Object> from) {
        if (from != null) {
            values.putAll(from);
        }
    }

    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object v = values.get(key);
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        // Ignores the type and accepts null, where Bukkit converts the value through the type and
        // rejects null.
        values.put(key, value);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public Map<NamespacedKey, Object> copy() {
        return new LinkedHashMap<>(values);
    }
}
