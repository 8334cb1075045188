package com.welvinia.lockette.protection;

import com.welvinia.lockette.scheduler.TaskScheduler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The UUIDs known for player names, gathered from the server's list of
 * players and from players joining.
 *
 * <p>When several players have gone by the same name, the one seen last
 * wins.
 */
public final class PlayerLookup {

    /** Remembered names, lower case. The last one seen under a name wins. */
    private final Map<String, UUID> byName = new ConcurrentHashMap<>();

    /** When each remembered name was last seen. */
    private final Map<String, Long> lastPlayed = new ConcurrentHashMap<>();

    private volatile boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads everybody the server knows about in the background, then runs
     * {@code whenLoaded} on the main thread if the plugin is still enabled.
     */
    public void loadAsync(@NotNull final Plugin plugin,
                          @NotNull final TaskScheduler scheduler,
                          @Nullable final Runnable whenLoaded) {
        scheduler.runTaskAsynchronously(() -> {
            try {
                int count = 0;
                for (OfflinePlayer op : Bukkit.getOfflinePlayers()) {
                    final String name = op.getName();
                    if (name == null) continue;
                    put(name, op.getUniqueId(), op.getLastPlayed());
                    count++;
                }
                plugin.getLogger().info("Knows the names of " + count
                        + " players.");
            } catch (final Throwable t) {
                plugin.getLogger().log(Level.WARNING,
                        "Could not read the list of players", t);
            }
            // Set even when reading failed, so isLoaded means the attempt has finished, not that
            // names are known.
            loaded = true;
            // The callback is skipped if the plugin was disabled during loading.
            if (whenLoaded != null && plugin.isEnabled()) {
                scheduler.runTask(whenLoaded);
            }
        });
    }

    /**
     * Remembers the name for the player unless a later-seen player already
     * holds it. Synchronized, so that the loading thread and a joining
     * player cannot interleave the check and the two writes.
     */
    private synchronized void put(final String name, final UUID uuid, final long played) {
        final String key = name.toLowerCase();
        final Long known = lastPlayed.get(key);
        // A tie goes to the newer call. Since remember uses the current time, a player joining now
        // takes the name from any offline player last seen earlier.
        if (known == null || played >= known) {
            byName.put(key, uuid);
            lastPlayed.put(key, played);
        }
    }

    /**
     * Remembers a player as seen now.
     */
    public void remember(@NotNull final Player player) {
        put(player.getName(), player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * The UUID for a name, or null when unknown.
     *
     * <p>A 15 character name that is not known itself is matched against
     * longer names beginning with it, as long as they all belong to one
     * player.
     */
    @Nullable
    public UUID find(@NotNull final String name) {
        // An empty name is never looked up.
        if (name.isEmpty()) return null;

        // An online player with exactly that name wins.
        final Player online = Bukkit.getPlayerExact(name);
        // Online players are found without the name map, even before loading ends.
        if (online != null) return online.getUniqueId();

        final String key = name.toLowerCase();
        final UUID uuid = byName.get(key);
        // The prefix search runs only for a 15-character name that is not known itself. For
        // example, "abcdefghijklmno" finds "abcdefghijklmnop" when no other longer name starting
        // with it belongs to a different player.
        if (uuid == null && key.length() == 15) {
            UUID found = null;
            for (Map.Entry<String, UUID> e : byName.entrySet()) {
                if (e.getKey().length() > 15 && e.getKey().startsWith(key)) {
                    // More than one player could be meant: give no answer.
                    if (found != null && !found.equals(e.getValue())) return null;
                    found = e.getValue();
                }
            }
            return found;
        }
        return uuid;
    }

}
