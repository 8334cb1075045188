package com.welvinia.lockette.api;

import org.jetbrains.annotations.Nullable;

/**
 * Obtain the {@link LocketteAPI}. It is null until an instance has been registered.
 *
 * <pre>{@code
 * LocketteAPI api = LocketteProvider.get();
 * if (api != null && api.isProtected(block)) { ... }
 * }</pre>
 */
public final class LocketteProvider {

    /**
     * volatile so a registration from one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile LocketteAPI api;

    private LocketteProvider() {

    }

    /**
     * The API, or null when none is registered.
     */
    @Nullable
    public static LocketteAPI get() {
        return api;
    }

    /**
     * Register (or clear, with null) the API.
     */
    public static void register(@Nullable final LocketteAPI instance) {
        api = instance;
    }
}
