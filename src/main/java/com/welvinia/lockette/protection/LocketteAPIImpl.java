/*
 * Answers other plugins' questions about a block by finding the protection that covers it with the
 * plugin's finder, then asking the resolver or the protection itself. When no protection is found,
 * the lookups give null or an empty list, while the owner, user and everyone checks give true,
 * since nothing restricts the block.
 */
package com.welvinia.lockette.protection;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.api.LocketteAPI;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The API handed out to other plugins: a thin layer over the plugin's own
 * finder and resolver.
 */
public final class LocketteAPIImpl implements LocketteAPI {

    private final Lockette plugin;

    public LocketteAPIImpl(@NotNull final Lockette plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isProtected(@NotNull final Block block) {
        return plugin.getFinder().isProtected(block);
    }

    @Override
    public boolean isLockable(@NotNull final Block block) {
        // A null type means the materials table knows no lock for this block. Doors and trap doors
        // are lockable only while the config switches their protection on, and every other known
        // type always is.
        final LockType t = plugin.getMaterials().getType(block);
        if (t == LockType.DOOR) return plugin.getLocketteConfig().isProtectDoors();
        if (t == LockType.TRAPDOOR) return plugin.getLocketteConfig().isProtectTrapDoors();
        return t != null;
    }

    @Override
    @Nullable
    public UUID getOwner(@NotNull final Block block) {
        final Protection p = plugin.getFinder().find(block);
        return p == null ? null : plugin.getResolver().getOwner(p);
    }

    @Override
    @Nullable
    public String getOwnerName(@NotNull final Block block) {
        final Protection p = plugin.getFinder().find(block);
        return p == null ? null : plugin.getResolver().getOwnerName(p);
    }

    @Override
    @Nullable
    public Block getPrivateSign(@NotNull final Block block) {
        final Protection p = plugin.getFinder().find(block);
        return p == null ? null : p.getPrivateSign();
    }

    @Override
    @NotNull
    public List<String> getUsers(@NotNull final Block block) {
        final Protection p = plugin.getFinder().find(block);
        // Owner and user names both come back in sign order, with bracketed group tags included as
        // written.
        return p == null ? Collections.emptyList()
                : plugin.getResolver().getUserLines(p);
    }

    @Override
    public boolean isOwner(@NotNull final Block block, @NotNull final OfflinePlayer player) {
        final Protection p = plugin.getFinder().find(block);
        // With no protection the answer is true, so an unprotected block counts as owned by
        // anyone; the resolver may rewrite the owner line when the player's name has changed.
        return p == null || plugin.getResolver().isOwner(p, player);
    }

    @Override
    public boolean isUser(@NotNull final Block block, @NotNull final OfflinePlayer player) {
        final Protection p = plugin.getFinder().find(block);
        return p == null || plugin.getResolver().isUser(p, player);
    }

    @Override
    public boolean isEveryone(@NotNull final Block block) {
        final Protection p = plugin.getFinder().find(block);
        return p == null || plugin.getResolver().isEveryone(p);
    }

}
