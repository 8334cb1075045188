package com.welvinia.lockette.compat;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Creates the BlockAccess implementation appropriate for the running
 * server version.
 */
public final class BlockAccessFactory {

    /**
     * The implementations are named as strings and loaded by reflection. A class written against
     * the other API is then never loaded on a server that lacks it.
     */
    private static final String LEGACY =
            "com.welvinia.lockette.compat.legacy.LegacyBlockAccess";
    private static final String MODERN =
            "com.welvinia.lockette.compat.modern.ModernBlockAccess";

    private BlockAccessFactory() {
    }

    /**
     * Whether the server has the BlockData API.
     */
    public static boolean isModern() {
        try {
            // The presence of the BlockData class alone decides modern or legacy.
            Class.forName("org.bukkit.block.data.BlockData");
            return true;
        } catch (final ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the BlockAccess for this server version,
     * null if it could not be loaded.
     */
    @Nullable
    public static BlockAccess create(final Logger logger) {
        final boolean modern = isModern();
        final String type = modern ? MODERN : LEGACY;
        try {
            final Class<?> sub = Class.forName(type);
            return (BlockAccess) sub.getDeclaredConstructor().newInstance();
        } catch (final Throwable t) {
            logger.log(Level.SEVERE,
                    "Could not load the block access for this " +
                            "server version (" + type + ")", t);
            return null;
        }
    }
}
