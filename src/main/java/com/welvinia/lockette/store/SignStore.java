package com.welvinia.lockette.store;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where Lockette keeps the record (name and UUID) behind each owner line of
 * a sign.
 */
public interface SignStore {
    /**
     * The record this sign keeps for one of its lines, if it keeps any.
     */
    @Nullable
    LineRecord read(@NotNull Sign sign, int line);

    /**
     * Keeps, or forgets when null, the record of one of the lines.
     */
    void write(@NotNull Sign sign, int line,
            @Nullable LineRecord record);

    /**
     * Where this store keeps the records, for messages to administrators.
     */
    @NotNull
    String getDescription();

    /**
     * Updates the sign, along with the records this store keeps for it.
     *
     * @return whether the sign was updated
     */
    default boolean update(@NotNull final Sign sign, final boolean force) {
        // The default only updates the sign, without physics, for stores that keep nothing in the
        // sign. Stores that do must override it to carry their records along.
        return sign.update(force, false);
    }

    /**
     * Drops whatever was being kept of this block.
     */
    void clear(@NotNull Block block);

    /**
     * Releases whatever the store holds.
     */
    default void close() {
    }
}
