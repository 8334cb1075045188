package com.welvinia.lockette.protection;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the owner looked up for a block for a short while, so that blocks
 * asked about again and again are not looked up each time.
 */
public final class OwnerCache {

    /** How long an answer may be kept, in milliseconds. */
    private static final long TTL_MILLIS = 1000;

    /** Once more blocks than this are kept, the cache is emptied. */
    private static final int MAX_SIZE = 10000;

    /** Stands for "no owner" in the map. */
    private static final UUID NOBODY = new UUID(0, 0);

    private static final class Entry {
        final UUID owner;
        final long expires;

        Entry(final UUID owner, final long expires) {
            this.owner = owner;
            this.expires = expires;
        }
    }

    private final Map<String, Entry> map = new ConcurrentHashMap<>();

    private static String key(@NotNull final Block b) {
        // The key is made from the world name and block position, so the same block always gives
        // the same key.
        return b.getWorld().getName() + ':' + b.getX() + ',' + b.getY() + ',' + b.getZ();
    }

    /**
     * Runs {@code lookup} only when no answer is kept or the kept one has
     * expired; otherwise returns the kept one.
     */
    @Nullable
    public UUID get(@NotNull final Block block,
                    @NotNull final Function<Block, UUID> lookup) {
        final long now = System.currentTimeMillis();
        final String key = key(block);
        Entry e = map.get(key);
        // An entry is used up to and including its expiry time. For example, an entry stored at
        // 5000 ms expires at 6000 and is looked up again from 6001.
        if (e == null || e.expires < now) {
            // Past the limit the whole map is dropped, not just the old entries.
            if (map.size() > MAX_SIZE) map.clear();
            final UUID owner = lookup.apply(block);
            // The map holds no null values, so a missing owner is stored as NOBODY. The check
            // below compares by identity.
            e = new Entry(owner == null ? NOBODY : owner, now + TTL_MILLIS);
            map.put(key, e);
        }
        return e.owner == NOBODY ? null : e.owner;
    }

    public void clear() {
        map.clear();
    }

}
