package com.welvinia.lockette.api;

import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only API for other plugins to discover Lockette protections.
 * Obtain via {@link LocketteProvider#get()}.
 */
public interface LocketteAPI {

    /**
     * Whether the block is protected by a Lockette protection.
     */
    boolean isProtected(@NotNull Block block);

    /**
     * Whether the block could carry a Lockette protection, regardless of
     * whether it currently is one.
     */
    boolean isLockable(@NotNull Block block);

    /**
     * The UUID of the player who owns this protection, if known.
     */
    @Nullable
    UUID getOwner(@NotNull Block block);

    /**
     * The name of the player who owns this protection.
     */
    @Nullable
    String getOwnerName(@NotNull Block block);

    /**
     * The Lockette private sign of the block, if any.
     */
    @Nullable
    Block getPrivateSign(@NotNull Block block);

    /**
     * All users of this protection, by name.
     */
    @NotNull
    List<String> getUsers(@NotNull Block block);

    /**
     * Whether the player is the protection's owner.
     */
    boolean isOwner(@NotNull Block block, @NotNull OfflinePlayer player);

    /**
     * Whether the player may use the block.
     */
    boolean isUser(@NotNull Block block, @NotNull OfflinePlayer player);

    /**
     * Whether the protection grants everyone access via an [Everyone] sign.
     */
    boolean isEveryone(@NotNull Block block);
}
