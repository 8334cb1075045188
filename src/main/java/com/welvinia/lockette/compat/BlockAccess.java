package com.welvinia.lockette.compat;

import com.welvinia.lockette.store.SignStore;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstraction over the Bukkit API differences between server versions.
 */
public interface BlockAccess {

    /**
     * A short name for this implementation for diagnostic output.
     */
    @NotNull
    String getName();

    /**
     * Returns the facing of the wall sign, or null if unknown.
     */
    @Nullable
    BlockFace getWallSignFacing(@NotNull Block block);

    /**
     * Sets the wall sign at the block to the lines, in the facing
     * direction. Returns true if successfully set.
     */
    boolean setWallSign(@NotNull Block sign, @NotNull BlockFace facing,
            @NotNull String[] lines);

    /**
     * Whether the (tall) block is the upper half.
     */
    boolean isUpperHalf(@NotNull Block block);

    /**
     * Whether the door (trap door) is open.
     */
    boolean isOpen(@NotNull Block block);

    /**
     * Set the open state of the door (trap door).
     */
    void setOpen(@NotNull Block block, boolean open);

    /**
     * Get the block the trap door is attached to, null if unknown.
     */
    @Nullable
    Block getTrapDoorAttachedBlock(@NotNull Block block);

    /**
     * Get the block connected to the chest (double chest), null if unknown.
     */
    @Nullable
    Block getConnectedChest(@NotNull Block block);

    /**
     * Whether the hand of the interaction is the offhand.
     */
    boolean isOffHand(@NotNull PlayerInteractEvent event);

    /**
     * Play the sound appropriate for toggling the door: opening or closing.
     */
    void playToggleSound(@NotNull Block block, boolean open);

    /**
     * Get the block backing the inventory, null if unknown.
     */
    @Nullable
    Block getInventoryBlock(@NotNull Inventory inventory);

    /**
     * Create the sign store for this server version.
     * Returns null if no store can be created for this version.
     */
    @Nullable
    SignStore createSignStore(@NotNull Plugin plugin);

    /**
     * The server's classification of the material, or null when the
     * server gives none; the classification is then done by name.
     */
    @Nullable
    default BlockKind getKind(@NotNull final Material material) {
        // With this default, Materials classifies every material by its name through kindByName.
        return null;
    }

    /**
     * The materials in a tag on this server version, or null when
     * not available.
     */
    @Nullable
    default Set<Material> getTagged(@NotNull final String tag) {
        // Null tells the caller that tags cannot be used on this server version. This is different
        // from an empty set, which is a tag with no members.
        return null;
    }
}
