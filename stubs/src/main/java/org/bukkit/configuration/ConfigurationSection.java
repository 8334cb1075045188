// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values under dotted paths, such as players.&lt;uuid&gt;; a nested map is a section. */
public class ConfigurationSection {
    protected final Map<String, Object> map;
    private ConfigurationSection defaults;

    public ConfigurationSection() {
        this(new LinkedHashMap<>());
    }

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /** Where values missing here are read from, by the getters without a default of their own. */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored and only this section's own keys come back, unlike Bukkit,
        // where deep also lists every nested key as a dotted path.
        return new LinkedHashSet<>(map.keySet());
    }

    private Object raw(String path) {
        Object v = map;
        for (String part : path.split("\\.")) {
            if (!(v instanceof Map)) {
                return null;
            }
            v = ((Map<?, ?>) v).get(part);
        }
        return v;
    }

    /** The value here, else the default's. */
    public Object get(String path) {
        Object v = raw(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    public boolean isSet(String path) {
        return raw(path) != null;
    }

    /** Sets the value, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = m.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                m.put(parts[i], next);
            }
            m = (Map<String, Object>) next;
        }
        if (value == null) {
            m.remove(parts[parts.length - 1]);
        } else {
            m.put(parts[parts.length - 1], value);
        }
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public String getString(String path, String def) {
        Object v = raw(path);
        return v == null ? def : v.toString();
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean && (Boolean) v;
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = raw(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public int getInt(String path, int def) {
        Object v = raw(path);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public List<?> getList(String path) {
        Object v = get(path);
        return v instanceof List ? (List<?>) v : null;
    }

    /** The list's strings, numbers and booleans as strings; an absent list is empty. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = raw(path);
        return v instanceof Map ? new ConfigurationSection((Map<String, Object>) v) : null;
    }
}
