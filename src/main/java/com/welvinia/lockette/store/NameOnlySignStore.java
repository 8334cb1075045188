package com.welvinia.lockette.store;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fallback that stores nothing: owners are matched to players by name
 * alone.
 */
public final class NameOnlySignStore implements SignStore {
    /**
     * Every line reads as having no record. update falls back to the default, which only updates
     * the sign.
     */
    @Override
    @Nullable
    public LineRecord read(@NotNull final Sign sign, final int line) {
        return null;
    }

    @Override
    public void write(@NotNull final Sign sign, final int line,
            @Nullable final LineRecord record) {
        // Nothing is kept.
    }

    @Override
    @NotNull
    public String getDescription() {
        return "nowhere: names are matched to players by name";
    }

    /**
     * There is nothing pending to drop.
     */
    @Override
    public void clear(@NotNull final Block block) {
        // Nothing was ever held.
    }
}
