package com.welvinia.lockette.protection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

/**
 * A protected block: the sign that names its owner, the signs about who
 * else may use it, and the blocks that hold them up.
 */
public final class Protection {

    private final Block privateSign;
    private final List<Block> moreUsersSigns;
    private final Collection<Block> holders;

    Protection(@NotNull final Block privateSign,
               @NotNull final List<Block> moreUsersSigns,
               @NotNull final Collection<Block> holders) {
        this.privateSign = privateSign;
        // Unmodifiable views: they cannot be changed through the protection, but changes to the
        // lists passed in still show.
        this.moreUsersSigns = Collections.unmodifiableList(moreUsersSigns);
        this.holders = Collections.unmodifiableCollection(holders);
    }

    /** The sign that says who owns it. The protection is known by this. */
    @NotNull
    public Block getPrivateSign() {
        return privateSign;
    }

    /** The extra signs that say who else may use it. */
    @NotNull
    public List<Block> getMoreUsersSigns() {
        return moreUsersSigns;
    }

    /** Every sign on it, the owner's sign first. */
    @NotNull
    public List<Block> getSigns() {
        // A new list is made on each call, so changing it leaves the protection as it is.
        final List<Block> list = new ArrayList<>(1 + moreUsersSigns.size());
        list.add(privateSign);
        list.addAll(moreUsersSigns);
        return list;
    }

    /** The blocks that hold the signs up. */
    @NotNull
    public Collection<Block> getHolders() {
        return holders;
    }

    /** {@code true} when both are the same protection: same sign. */
    public boolean isSameAs(@NotNull final Protection other) {
        // Only the owner's signs are compared. Protections with different user signs or holders
        // still count as the same.
        return privateSign.equals(other.privateSign);
    }

}
