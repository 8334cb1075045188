package com.welvinia.lockette.protection;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.LocketteConfig;
import com.welvinia.lockette.compat.BlockAccess;
import com.welvinia.lockette.compat.Materials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves which protection, if any, applies to a given block.
 *
 * <p>A lock-sign is a wall sign attached to a holder block (it hangs off the
 * block opposite to its facing, see {@link BlockAccess#getWallSignFacing(Block)}).
 * For a block we therefore collect its holder blocks and look for neighbouring
 * wall signs attached to them, decoding their first-line tag.</p>
 *
 * <p>Containers are their own holders (a chest together with its connected
 * half). Doors are held by their whole column, the blocks directly above and
 * below it and any adjacent same-kind columns. A trapdoor is held by the block
 * it is attached to.</p>
 */
public final class ProtectionFinder {

    /** The four horizontal neighbour faces. */
    static final BlockFace[] SIDES = {
            BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST
    };
    /** Bound while walking up/down a door column. */
    private static final int MAX_COLUMN = 8;

    private final Lockette plugin;

    public ProtectionFinder(@NotNull final Lockette plugin) {
        this.plugin = plugin;
    }

    private BlockAccess access() {
        return plugin.getBlockAccess();
    }

    private Materials materials() {
        return plugin.getMaterials();
    }

    private SignTags tags() {
        return plugin.getSignTags();
    }

    private LocketteConfig config() {
        return plugin.getLocketteConfig();
    }

    /**
     * Finds the protection relevant to {@code block}:
     * <ul>
     *     <li>if {@code block} is a tagged wall sign, the protection of the
     *         block it is attached to;</li>
     *     <li>otherwise the protection found on the holder blocks of
     *         {@code block}.</li>
     * </ul>
     *
     * @return the protection, or {@code null} if {@code block} is not protected
     */
    @Nullable
    public Protection find(@NotNull final Block block) {
        return find(block, null);
    }

    /**
     * Like {@link #find(Block)} but a lock-sign at {@code ignore} is treated
     * as if it were not there.
     *
     * @return the protection, or {@code null}
     */
    @Nullable
    public Protection find(@NotNull final Block block, @Nullable final Block ignore) {
        // An untagged wall sign is never protected here, even when it hangs on a locked block.
        if (materials().isWallSign(block)) {
            final SignTags.Tag tag = tags().tagOf(block);
            if (tag == null) {
                return null;
            }
            // a sign attached to a protected block belongs to that protection
            final Block attached = getAttachedBlock(block);
            // The ignored sign is passed on, so it stays invisible while the attached block's
            // holders are searched.
            final Protection p = attached == null ? null : find(attached, ignore);
            if (p != null) {
                return p;
            }
            // a [Private] sign whose block is not otherwise protected
            // protects that block on its own
            if (tag == SignTags.Tag.PRIVATE && !block.equals(ignore)) {
                return new Protection(block, Collections.emptyList(),
                        Collections.singleton(attached != null ? attached : block));
            }
            return null;
        }
        final Set<Block> holders = getHolders(block);
        return holders.isEmpty() ? null : collect(holders, ignore);
    }

    /** @return true when {@code block} is protected */
    public boolean isProtected(@NotNull final Block block) {
        return find(block) != null;
    }

    /**
     * The block a wall-mounted sign hangs off.
     *
     * @return the attached block, or null if {@code sign} has no wall sign facing
     */
    @Nullable
    public Block getAttachedBlock(@NotNull final Block sign) {
        final BlockFace facing = access().getWallSignFacing(sign);
        // The sign hangs off the face opposite its facing: a sign facing north is attached to the
        // block south of it.
        return facing == null ? null : sign.getRelative(facing.getOppositeFace());
    }

    /**
     * The blocks that may carry the lock-signs relating to {@code block}:
     * <ul>
     *     <li>a container yields itself, a chest also its connected half;</li>
     *     <li>a door yields its column with its caps and adjacent same-kind
     *         columns, when doors are protected;</li>
     *     <li>a trapdoor yields the block it is attached to, when trapdoors
     *         are protected;</li>
     *     <li>a block below or above a door yields that door's holders;</li>
     *     <li>any other block yields itself when a trapdoor is attached to it
     *         or a lock-sign is attached to it.</li>
     * </ul>
     */
    @NotNull
    public Set<Block> getHolders(@NotNull final Block block) {
        // Insertion order matters: collect picks the first [Private] sign it meets, so holder
        // order decides which sign is the owner.
        final Set<Block> set = new LinkedHashSet<>();
        final LockType type = materials().getType(block);
        // container -> itself plus the connected chest half
        if (type != null && type.isContainer()) {
            set.add(block);
            if (type == LockType.CHEST) {
                final Block other = access().getConnectedChest(block);
                if (other != null) {
                    set.add(other);
                }
            }
            return set;
        }
        final LocketteConfig config = config();
        // door -> column plus adjacent columns
        if (type == LockType.DOOR) {
            // With door protection off, a door gets no holders and is unprotected. It never falls
            // through to the plain-block checks below.
            if (config.isProtectDoors()) {
                addDoorHolders(block, set);
            }
            return set;
        }
        // trapdoor -> the block it hangs on
        if (type == LockType.TRAPDOOR) {
            if (config.isProtectTrapDoors()) {
                final Block hinge = access().getTrapDoorAttachedBlock(block);
                if (hinge != null) {
                    set.add(hinge);
                }
            }
            return set;
        }
        // plain block -> door directly above or below
        if (config.isProtectDoors()) {
            final Block up = block.getRelative(BlockFace.UP);
            if (materials().isDoor(up)) {
                addDoorHolders(up, set);
                return set;
            }
            final Block down = block.getRelative(BlockFace.DOWN);
            if (materials().isDoor(down)) {
                addDoorHolders(down, set);
                return set;
            }
        }
        // Any other block holds its own protection only while a trapdoor or a tagged sign hangs on
        // it. Otherwise the set stays empty and the block is unprotected.
        if ((config.isProtectTrapDoors() && hasAttachedTrapDoor(block))
                || hasLockSign(block)) {
            set.add(block);
        }
        return set;
    }

    /**
     * Adds {@code door}'s full column plus every adjacent same-kind column
     * to the holder set.
     */
    private void addDoorHolders(final Block door, final Set<Block> set) {
        final Material type = door.getType();
        final List<Block> column = addColumn(door, set);
        // Only columns directly beside this door's column are added. Their own neighbours are not
        // scanned, so a third door in a row is reached only from the middle one.
        for (final Block b : column) {
            for (final BlockFace face : SIDES) {
                final Block n = b.getRelative(face);
                // Skipping blocks already in the set avoids walking the same column twice.
                if (materials().sameKind(n.getType(), type) && !set.contains(n)) {
                    addColumn(n, set);
                }
            }
        }
    }

    /**
     * Adds {@code door}'s full column, the block above it and the block below
     * it to {@code set} and returns the column's blocks.
     */
    private List<Block> addColumn(final Block door, final Set<Block> set) {
        final Material type = door.getType();
        Block bottom = door;
        // Both walks are capped at MAX_COLUMN blocks, so a taller same-kind stack is cut short.
        for (int i = 0; i < MAX_COLUMN
                && materials().sameKind(bottom.getRelative(BlockFace.DOWN).getType(), type);
             i++) {
            bottom = bottom.getRelative(BlockFace.DOWN);
        }
        // Sized for the usual two-block door.
        final List<Block> column = new ArrayList<>(2);
        Block b = bottom;
        for (int i = 0; i < MAX_COLUMN && materials().sameKind(b.getType(), type);
             i++, b = b.getRelative(BlockFace.UP)) {
            column.add(b);
        }
        set.addAll(column);
        // After the loop, b is the first block above the column that is not of the door's kind, or
        // the next block when the cap stopped it. For a door at y 64 and 65, the set gains 63, 64,
        // 65 and 66.
        set.add(b); // the block above the column
        set.add(bottom.getRelative(BlockFace.DOWN)); // the block below the column
        return column;
    }

    /** @return true when a trapdoor next to {@code block} is attached to it */
    public boolean hasAttachedTrapDoor(@NotNull final Block block) {
        for (final BlockFace face : SIDES) {
            final Block n = block.getRelative(face);
            if (materials().isTrapDoor(n)
                    && block.equals(access().getTrapDoorAttachedBlock(n))) {
                return true;
            }
        }
        return false;
    }

    /** @return true when a tagged wall sign is attached to {@code block} */
    private boolean hasLockSign(final Block block) {
        for (final BlockFace face : SIDES) {
            final Block s = block.getRelative(face);
            if (materials().isWallSign(s)
                    && access().getWallSignFacing(s) == face
                    && tags().tagOf(s) != null) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private Protection collect(final Set<Block> holders, @Nullable final Block ignore) {
        Block privateSign = null;
        final List<Block> moreUsers = new ArrayList<>();
        // Blocks are visited in holder order, then north, east, south and west. The first
        // [Private] sign wins and later ones are ignored.
        for (final Block holder : holders) {
            for (final BlockFace face : SIDES) {
                final Block s = holder.getRelative(face);
                if (!materials().isWallSign(s) || s.equals(ignore)
                        || access().getWallSignFacing(s) != face) {
                    continue;
                }
                final SignTags.Tag tag = tags().tagOf(s);
                if (tag == SignTags.Tag.PRIVATE) {
                    if (privateSign == null) {
                        privateSign = s;
                    }
                } else if (tag == SignTags.Tag.MORE_USERS) {
                    moreUsers.add(s);
                }
            }
        }
        // [More Users] signs without any [Private] sign give no protection.
        return privateSign == null ? null : new Protection(privateSign, moreUsers, holders);
    }

    /**
     * The {@link LockType} a lock-sign on {@code attached} would protect.
     *
     * @return the lockable type of {@code attached}, or null when nothing
     * lockable is there (or the type is disabled)
     */
    @Nullable
    public LockType getTargetType(@NotNull final Block attached) {
        final LockType type = materials().getType(attached);
        if (type != null && type.isContainer()) {
            return type;
        }
        // Containers win first, then an attached trapdoor, then a door above or below. A block
        // with both a trapdoor and a door reports TRAPDOOR.
        final LocketteConfig config = config();
        if (config.isProtectTrapDoors() && hasAttachedTrapDoor(attached)) {
            return LockType.TRAPDOOR;
        }
        if (config.isProtectDoors()
                && (materials().isDoor(attached.getRelative(BlockFace.UP))
                || materials().isDoor(attached.getRelative(BlockFace.DOWN)))) {
            return LockType.DOOR;
        }
        return null;
    }

    /**
     * The doors that belong together with {@code block}: a trapdoor alone,
     * otherwise the lower half of the door, for gates the stacked same-kind
     * blocks above and below, plus adjacent same-kind lower halves with the
     * same protection.
     */
    @NotNull
    public List<Block> getDoorGroup(@NotNull final Block block,
                                    @NotNull final Protection protection) {
        final List<Block> list = new ArrayList<>();
        // A trapdoor is returned alone, without checking its neighbours or the protection.
        if (materials().isTrapDoor(block)) {
            list.add(block);
            return list;
        }
        final Material type = block.getType();
        // The lower half is the group's anchor. Neighbours are searched only around it.
        final Block base = access().isUpperHalf(block)
                ? block.getRelative(BlockFace.DOWN) : block;
        list.add(base);
        // gates can be stacked vertically
        if (materials().isGate(type)) {
            for (final BlockFace dir : new BlockFace[] {BlockFace.UP, BlockFace.DOWN}) {
                Block b = base.getRelative(dir);
                // Each direction adds at most MAX_COLUMN gate blocks, stopping at the first block
                // of another kind.
                for (int i = 0; i < MAX_COLUMN && materials().sameKind(b.getType(), type);
                     i++, b = b.getRelative(dir)) {
                    list.add(b);
                }
            }
        }
        for (final BlockFace face : SIDES) {
            final Block n = base.getRelative(face);
            if (materials().sameKind(n.getType(), type) && !access().isUpperHalf(n)) {
                // A neighbouring door joins only when it resolves to the same protection, so a
                // separately locked door beside it is left out.
                final Protection other = find(n);
                if (other != null && other.isSameAs(protection)) {
                    list.add(n);
                }
            }
        }
        return list;
    }
}
