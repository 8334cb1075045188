/*
 * Implements the block helpers for servers that keep block state in raw data bytes: facing, door
 * half and open state are read and written as bit fields, and materials are recognised by their
 * enum names. For doors, isOpen and setOpen go through openBitBlock, which uses isUpperHalf and
 * isDoor to move from an upper half to the lower half that holds the open bit. The event's hand
 * accessor is resolved once into a static field, and isOffHand answers false when it is missing or
 * fails.
 */
package com.welvinia.lockette.compat.legacy;

import com.welvinia.lockette.compat.BlockAccess;
import com.welvinia.lockette.store.SignStore;

import java.lang.reflect.Method;

import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Sign;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.material.TrapDoor;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block helpers for Minecraft 1.8 - 1.12, working on the old data bits.
 * <p>
 * The event's hand accessor is looked up via reflection.
 */
public final class LegacyBlockAccess implements BlockAccess {

    /** PlayerInteractEvent#getHand, or null where the event has no hand. */
    private static final Method GET_HAND = findGetHand();

    /**
     * Runs once during class initialisation; a missing method yields null instead of an exception,
     * and isOffHand treats null as a server without hand slots.
     */
    private static Method findGetHand() {
        try {
            return PlayerInteractEvent.class.getMethod("getHand");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public @NotNull String getName() {
        return "the 1.8 - 1.12 block access";
    }

    /**
     * Matching by name covers every door material: WOODEN_DOOR passes, TRAP_DOOR ends in _DOOR but
     * is excluded by the TRAP test, and IRON_DOOR_BLOCK needs its own test.
     */
    private static boolean isDoor(final @NotNull Material m) {
        String name = m.name();
        return (name.endsWith("_DOOR") && !name.contains("TRAP"))
                || name.equals("IRON_DOOR_BLOCK");
    }

    @Override
    public @Nullable BlockFace getWallSignFacing(final @NotNull Block sign) {
        // Facing is kept in the data bits: 2=N, 3=S, 4=W, 5=E.
        if (sign.getType() != Material.WALL_SIGN) {
            return null;
        }
        // Masking with 7 keeps only the low three bits, so data 10 (8+2) still gives NORTH; values
        // outside 2 to 5 give null.
        switch (sign.getData() & 7) {
            case 2: return BlockFace.NORTH;
            case 3: return BlockFace.SOUTH;
            case 4: return BlockFace.WEST;
            case 5: return BlockFace.EAST;
            default: return null;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean setWallSign(final @NotNull Block block, final @NotNull BlockFace facing, final @NotNull String[] lines) {
        // Facing is kept in the data bits: 2=N, 3=S, 4=W, 5=E.
        final byte data;
        switch (facing) {
            case NORTH: data = 2; break;
            case SOUTH: data = 3; break;
            case WEST:  data = 4; break;
            case EAST:  data = 5; break;
            default:    return false;
        }
        // Type and data are set together with physics off, and the state is fetched only
        // afterwards because an earlier state would still describe the previous block.
        block.setTypeIdAndData(Material.WALL_SIGN.getId(), data, false);
        final BlockState state = block.getState();
        if (!(state instanceof Sign)) {
            return false;
        }
        Sign sign = (Sign) state;
        // At most four lines are written; extra entries are ignored and null entries become empty
        // text.
        for (int i = 0; i < 4 && i < lines.length; i++) {
            sign.setLine(i, lines[i] == null ? "" : lines[i]);
        }
        return sign.update(true, false);
    }

    @Override
    public boolean isUpperHalf(final @NotNull Block door) {
        return isDoor(door.getType()) && (door.getData() & 8) != 0;
    }

    /** The block whose data carries the open bit: the lower half for doors. */
    private Block openBitBlock(final Block block) {
        // The redirect happens only when the block below has the same material, so an upper half
        // with no matching lower half uses its own data.
        if (isUpperHalf(block)) {
            Block below = block.getRelative(BlockFace.DOWN);
            if (below.getType() == block.getType()) {
                return below;
            }
        }
        return block;
    }

    @Override
    public boolean isOpen(final @NotNull Block block) {
        // Bit 4 is the open flag; for example, lower-half data 5 means open.
        return (openBitBlock(block).getData() & 4) != 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setOpen(final @NotNull Block block, final boolean open) {
        Block target = openBitBlock(block);
        byte data = target.getData();
        // Example: closed data 1 with open=true gives 1|4 = 5, and open=false on 5 gives 1; equal
        // values skip the write.
        byte changed = (byte) (open ? (data | 4) : (data & ~4));
        if (changed != data) {
            target.setData(changed, false);
        }
    }

    @Override
    public @Nullable Block getTrapDoorAttachedBlock(final @NotNull Block trapdoor) {
        String name = trapdoor.getType().name();
        // Accepts the name TRAP_DOOR and names ending in TRAPDOOR, such as IRON_TRAPDOOR; any
        // other material gives null.
        if (!name.equals("TRAP_DOOR") && !name.endsWith("TRAPDOOR")) {
            return null;
        }
        @SuppressWarnings("deprecation")
        BlockFace face = new TrapDoor(trapdoor.getType(), trapdoor.getData()).getAttachedFace();
        return face == null ? null : trapdoor.getRelative(face);
    }

    @Override
    public @Nullable Block getConnectedChest(final @NotNull Block chest) {
        // The first horizontal neighbour of the same type counts as the other half.
        for (BlockFace face : new BlockFace[] {
                BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST }) {
            // The order N, E, S, W decides which neighbour wins when several match; a chest with
            // no matching neighbour gives null.
            Block n = chest.getRelative(face);
            if (n.getType() == chest.getType()) {
                return n;
            }
        }
        return null;
    }

    @Override
    public boolean isOffHand(final @NotNull PlayerInteractEvent event) {
        if (GET_HAND == null) {
            return false; // no hand slots on this server
        }
        try {
            Object hand = GET_HAND.invoke(event);
            // The hand is compared by its text, so no compile-time reference to the hand enum is
            // needed; a null hand or any invocation failure counts as not the off hand.
            return hand != null && hand.toString().equals("OFF_HAND");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public @Nullable SignStore createSignStore(final @NotNull Plugin plugin) {
        return null;
    }

    @Override
    public void playToggleSound(final @NotNull Block block, final boolean open) {
        try {
            block.getWorld().playEffect(block.getLocation(), Effect.DOOR_TOGGLE, 0);
        } catch (Throwable t) {
            // The sound is optional.
        }
    }

    @Override
    public @Nullable Block getInventoryBlock(final @NotNull Inventory inventory) {
        InventoryHolder holder = inventory.getHolder();
        // The left side is taken so that both halves of a double chest give the same block;
        // holders that are not block states give null.
        if (holder instanceof DoubleChest) { // use the left half for doubles
            holder = ((DoubleChest) holder).getLeftSide();
        }
        return holder instanceof BlockState ? ((BlockState) holder).getBlock() : null;
    }
}
