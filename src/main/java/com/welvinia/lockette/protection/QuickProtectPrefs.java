package com.welvinia.lockette.protection;

import com.welvinia.lockette.scheduler.TaskScheduler;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Per-player "quick protect" choice. Stored in {@code quick-protect.yml}
 * in the plugin's data folder ({@code players.<uuid> = bool}) so the choice
 * survives restarts; each change is saved off-thread.
 */
public final class QuickProtectPrefs {

    private final Plugin plugin;
    private final TaskScheduler scheduler;
    private final File file;

    private final Map<UUID, Boolean> choices = new ConcurrentHashMap<>();
    private final Object saveLock = new Object();

    /** Numbers the snapshots in the order they are taken. */
    private final AtomicLong snapshots = new AtomicLong();

    /** The newest snapshot written so far; guarded by saveLock. */
    private long written;

    public QuickProtectPrefs(@NotNull final Plugin plugin,
                             @NotNull final TaskScheduler scheduler) {
        this.plugin = plugin;
        this.scheduler = scheduler;
        this.file = new File(plugin.getDataFolder(), "quick-protect.yml");
        load();
    }

    private void load() {
        // With no file, no choice is known and every player gets the caller's default.
        if (!file.exists()) {
            return;
        }
        final YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        final ConfigurationSection sec = yaml.getConfigurationSection("players");
        if (sec == null) {
            return;
        }
        for (final String key : sec.getKeys(false)) {
            try {
                choices.put(UUID.fromString(key), sec.getBoolean(key));
            } catch (final IllegalArgumentException ignored) {
                // key is not a UUID, skip it
            }
        }
    }

    /** @return the player's choice, or {@code defaultValue} when not yet chosen */
    public boolean isOn(@NotNull final UUID player, final boolean defaultValue) {
        final Boolean b = choices.get(player);
        return b == null ? defaultValue : b;
    }

    /** Records and asynchronously persists the player's choice. */
    public void set(@NotNull final UUID player, final boolean on) {
        choices.put(player, on);
        final long snapshot = snapshots.incrementAndGet();
        // The whole map is written to a string on the calling thread. The async task then works on
        // this snapshot and never reads the map.
        final YamlConfiguration yaml = new YamlConfiguration();
        for (final Map.Entry<UUID, Boolean> e : choices.entrySet()) {
            yaml.set("players." + e.getKey(), e.getValue());
        }
        final String data = yaml.saveToString();
        scheduler.runTaskAsynchronously(() -> {
            // The lock lets only one task write the file at a time. Tasks may run out of order:
            // a snapshot older than the one already written is dropped.
            synchronized (saveLock) {
                if (snapshot < written) return;
                written = snapshot;
                try {
                    final YamlConfiguration out = new YamlConfiguration();
                    out.loadFromString(data);
                    out.save(file);
                } catch (final Exception ex) {
                    plugin.getLogger().log(Level.WARNING,
                            "Could not save " + file.getName(), ex);
                }
            }
        });
    }
}
