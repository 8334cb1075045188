// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plugin's plugin.yml says: name, version, main class, commands and permissions. */
public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        Map<String, Object> loaded = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.yaml = loaded == null ? new LinkedHashMap<>() : loaded;
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.yaml = new LinkedHashMap<>(Map.of("name", name, "version", version, "main", main));
    }

    public String getName() {
        // A missing entry gives the text "null" here, while Bukkit refuses a plugin.yml lacking
        // name, version or main.
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    /** Each command with its settings (usage, aliases...). */
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /** Each permission with its settings (default, children). */
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Object v = yaml.get(key);
        if (!(v instanceof Map)) {
            return Collections.emptyMap();
        }
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        ((Map<String, Object>) v).forEach((k, s) -> out.put(k, s instanceof Map ? (Map<String, Object>) s
                : Collections.emptyMap()));
        return out;
    }
}
