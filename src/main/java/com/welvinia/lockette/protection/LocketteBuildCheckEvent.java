package com.welvinia.lockette.protection;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link BlockPlaceEvent} raised by the plugin itself to ask other
 * plugins whether the player may build at the block.
 */
public class LocketteBuildCheckEvent extends BlockPlaceEvent {

    public LocketteBuildCheckEvent(@NotNull final Block block,
                                   @NotNull final Player player) {
        // The block is passed as both the placed block and the clicked block. Building starts
        // allowed, so the check fails only if a plugin denies or cancels.
        super(block, block.getState(), block, player.getItemInHand(), player, true);
    }

}
