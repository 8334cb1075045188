/*
 * Implements the block helpers for servers with the BlockData API, reading and writing facing,
 * door halves, open state and chest links through typed block data instead of raw bits. Optional
 * APIs are probed once during class initialisation into static fields: the hanging sign classes
 * and createBlockState feed getKind, and the persistent-data check decides whether createSignStore
 * loads PdcSignStore, which it reaches only by class name. Block writes are made with physics off,
 * so only the targeted blocks change.
 */
package com.welvinia.lockette.compat.modern;

import com.welvinia.lockette.compat.BlockAccess;
import com.welvinia.lockette.compat.BlockKind;
import com.welvinia.lockette.store.SignStore;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Gate;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block helpers for Minecraft 1.13 and up.
 * <p>
 * Optional APIs are probed so servers without them keep working:
 * <ul>
 *   <li>the persistent-data check enables {@link PdcSignStore} when available;</li>
 *   <li>hanging sign types and BlockData#createBlockState are looked up by name.</li>
 * </ul>
 */
public final class ModernBlockAccess implements BlockAccess {

    /**
     * Kept as a name so that PdcSignStore is loaded only by Class.forName inside createSignStore,
     * after HAS_PDC has confirmed that the persistent-data classes exist.
     */
    private static final String PDC_STORE = "com.welvinia.lockette.compat.modern.PdcSignStore";

    /** Hanging sign block data type, or null where the server lacks it. */
    private static final @Nullable Class<?> HANGING_SIGN =
            findClass("org.bukkit.block.data.type.HangingSign");

    /** Wall hanging sign block data type, or null where the server lacks it. */
    private static final @Nullable Class<?> WALL_HANGING_SIGN =
            findClass("org.bukkit.block.data.type.WallHangingSign");

    /** BlockData#createBlockState, or null where it is missing. */
    private static final @Nullable Method CREATE_BLOCK_STATE =
            findMethod(BlockData.class, "createBlockState");

    /**
     * Catches Throwable rather than only ClassNotFoundException, so linkage or initialisation
     * errors while loading also leave the field null.
     */
    private static @Nullable Class<?> findClass(final String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    private static @Nullable Method findMethod(final Class<?> type, final String name) {
        try {
            return type.getMethod(name);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Both classes must load before createSignStore will try the persistent-data store.
     */
    private static final boolean HAS_PDC = exists("org.bukkit.persistence.PersistentDataHolder")
            && exists("org.bukkit.block.TileState");

    private static boolean exists(final String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public @NotNull String getName() {
        return "the 1.13+ block access";
    }

    @Override
    public @Nullable BlockFace getWallSignFacing(final @NotNull Block sign) {
        BlockData data = sign.getBlockData();
        return data instanceof WallSign ? ((WallSign) data).getFacing() : null;
    }

    @Override
    public boolean setWallSign(final @NotNull Block block, final @NotNull BlockFace facing, final @NotNull String[] lines) {
        // Turn the sign into the wall sign of the same wood.
        String name = block.getType().name();
        final Material wall;
        // The WALL_SIGN test must come first because OAK_WALL_SIGN also ends in _SIGN and would
        // otherwise become OAK_WALL_WALL_SIGN. OAK_SIGN maps to OAK_WALL_SIGN, plain SIGN maps to
        // WALL_SIGN, and any non-sign material returns false.
        if (name.endsWith("WALL_SIGN")) {
            wall = block.getType();
        } else if (name.equals("SIGN")) {
            wall = Material.matchMaterial("WALL_SIGN");
        } else if (name.endsWith("_SIGN")) {
            wall = Material.matchMaterial(
                    name.substring(0, name.length() - "_SIGN".length()) + "_WALL_SIGN");
        } else {
            return false;
        }
        // An unmatched name or data that is not a WallSign returns false before setBlockData, so
        // the block is left unchanged on these paths.
        if (wall == null) {
            return false;
        }
        BlockData data = Bukkit.createBlockData(wall);
        if (!(data instanceof WallSign)) {
            return false;
        }
        ((WallSign) data).setFacing(facing);
        BlockData old = block.getBlockData();
        // The water flag is carried over, so a submerged sign stays waterlogged after the swap.
        if (old instanceof Waterlogged && data instanceof Waterlogged) {
            ((Waterlogged) data).setWaterlogged(((Waterlogged) old).isWaterlogged());
        }
        // The dye color lives in the sign state, so keep it across the swap.
        DyeColor color = null;
        // The colour is read before setBlockData, because afterwards the state describes the new
        // block.
        BlockState oldState = block.getState();
        if (oldState instanceof Sign) {
            try {
                color = ((Sign) oldState).getColor();
            } catch (Throwable t) {
                // No sign colors on this server - go on without color.
            }
        }
        block.setBlockData(data, false); // No physics updates.
        // A fresh state is fetched after the swap; writing lines to the old state would target the
        // replaced block.
        BlockState state = block.getState();
        if (!(state instanceof Sign)) {
            return false;
        }
        Sign sign = (Sign) state;
        // At most four lines are written; extra entries are ignored and null entries are stored as
        // empty text.
        for (int i = 0; i < 4 && i < lines.length; i++) {
            sign.setLine(i, lines[i] == null ? "" : lines[i]);
        }
        if (color != null) {
            try {
                sign.setColor(color);
            } catch (Throwable t) {
                // No sign colors on this server.
            }
        }
        return sign.update(true, false);
    }

    @Override
    public boolean isUpperHalf(final @NotNull Block door) {
        BlockData data = door.getBlockData();
        // Only doors count, so other two-part blocks give false even on their top half.
        return data instanceof Door && ((Door) data).getHalf() == Bisected.Half.TOP;
    }

    @Override
    public boolean isOpen(final @NotNull Block block) {
        BlockData data = block.getBlockData();
        // Any Openable counts, so trapdoors and fence gates report their flag; other blocks give
        // false.
        return data instanceof Openable && ((Openable) data).isOpen();
    }

    @Override
    public void setOpen(final @NotNull Block block, final boolean open) {
        BlockData data = block.getBlockData();
        if (!(data instanceof Openable)) {
            return;
        }
        if (data instanceof Door) {
            // Doors change both halves, starting from the lower one.
            Block lower = ((Door) data).getHalf() == Bisected.Half.TOP
                    ? block.getRelative(BlockFace.DOWN) : block;
            // Example: for a click on the top half, lower is the block below, and the loop visits
            // it and then the clicked block above it. Each half is rewritten only if it is still a
            // door and its flag differs.
            for (Block half : new Block[] { lower, lower.getRelative(BlockFace.UP) }) {
                BlockData d = half.getBlockData();
                if (d instanceof Door && ((Door) d).isOpen() != open) {
                    ((Door) d).setOpen(open);
                    half.setBlockData(d, false);
                }
            }
            return;
        }
        if (((Openable) data).isOpen() != open) {
            ((Openable) data).setOpen(open);
            block.setBlockData(data, false);
        }
    }

    @Override
    public @Nullable Block getTrapDoorAttachedBlock(final @NotNull Block trapdoor) {
        BlockData data = trapdoor.getBlockData();
        if (!(data instanceof TrapDoor)) {
            return null;
        }
        // The neighbour opposite the facing is returned; a trapdoor facing NORTH gives the block
        // to its SOUTH.
        return trapdoor.getRelative(((Directional) data).getFacing().getOppositeFace());
    }

    /**
     * Turns a horizontal face a quarter turn clockwise seen from above; any other face is returned
     * unchanged.
     */
    private static BlockFace clockwise(final BlockFace f) {
        switch (f) {
            case NORTH: return BlockFace.EAST;
            case EAST:  return BlockFace.SOUTH;
            case SOUTH: return BlockFace.WEST;
            case WEST:  return BlockFace.NORTH;
            default:    return f;
        }
    }

    @Override
    public @Nullable Block getConnectedChest(final @NotNull Block chest) {
        BlockData data = chest.getBlockData();
        if (!(data instanceof Chest)) {
            return null;
        }
        Chest c = (Chest) data;
        if (c.getType() == Chest.Type.SINGLE) {
            return null;
        }
        // Look first on the side the chest type points to, then on the
        // opposite side; the partner faces the same way with the other type.
        BlockFace cw = clockwise(c.getFacing());
        // Example: a LEFT chest facing NORTH gives cw EAST, so EAST is checked first and WEST
        // second; a RIGHT chest facing NORTH checks WEST first.
        BlockFace first = c.getType() == Chest.Type.LEFT ? cw : cw.getOppositeFace();
        for (BlockFace dir : new BlockFace[] { first, first.getOppositeFace() }) {
            Block other = chest.getRelative(dir);
            BlockData od = other.getBlockData();
            // A neighbour is accepted only if it faces the same way and has the opposite
            // non-single type; if neither side matches, null is returned.
            if (od instanceof Chest
                    && ((Chest) od).getFacing() == c.getFacing()
                    && ((Chest) od).getType() != Chest.Type.SINGLE
                    && ((Chest) od).getType() != c.getType()) {
                return other;
            }
        }
        return null;
    }

    @Override
    public boolean isOffHand(final @NotNull PlayerInteractEvent event) {
        return event.getHand() == EquipmentSlot.OFF_HAND;
    }

    @Override
    public void playToggleSound(final @NotNull Block block, final boolean open) {
        // Plays the vanilla open/close sound at the block's centre.
        String name = block.getType().name();
        final String kind;
        // Matching uses suffix and prefix: OAK_FENCE_GATE gives block.fence_gate.open or .close,
        // IRON_TRAPDOOR gives block.iron_trapdoor, and every other name falls to the iron or
        // wooden door sound.
        if (name.endsWith("FENCE_GATE")) {
            kind = "fence_gate";
        } else if (name.endsWith("TRAPDOOR")) {
            kind = name.startsWith("IRON_") ? "iron_trapdoor" : "wooden_trapdoor";
        } else {
            kind = name.startsWith("IRON_") ? "iron_door" : "wooden_door";
        }
        // The 0.5 offset on each axis moves the sound from the block corner to its centre; volume
        // and pitch are 1.
        Location loc = block.getLocation().add(0.5, 0.5, 0.5);
        block.getWorld().playSound(
                loc, "block." + kind + (open ? ".open" : ".close"), 1.0F, 1.0F);
    }

    @Override
    public @Nullable Block getInventoryBlock(final @NotNull Inventory inventory) {
        // Any failure means no block.
        try {
            // An inventory without a location, or with a location that has no world, gives null.
            Location loc = inventory.getLocation();
            return loc == null || loc.getWorld() == null ? null : loc.getBlock();
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public @Nullable SignStore createSignStore(final @NotNull Plugin plugin) {
        // Without the persistent-data classes PdcSignStore is never loaded and no store is
        // returned.
        if (!HAS_PDC) {
            return null;
        }
        try {
            Class<?> store = Class.forName(PDC_STORE);
            // The store is built by reflection with the plugin as its only argument; any failure,
            // such as a missing class or constructor, is logged as a warning and gives null.
            return (SignStore) store.getConstructor(Plugin.class).newInstance(plugin);
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not keep owners in the signs' persistent data (" + t + ").");
            return null;
        }
    }

    @Override
    public @Nullable BlockKind getKind(final @NotNull Material material) {
        BlockData data = material.createBlockData();
        // Hanging sign types are tested first, so they take precedence over the wall and standing
        // sign tests; the null checks cover servers without these classes.
        if ((HANGING_SIGN != null && HANGING_SIGN.isInstance(data))
                || (WALL_HANGING_SIGN != null && WALL_HANGING_SIGN.isInstance(data))) {
            return BlockKind.HANGING_SIGN;
        }
        if (data instanceof WallSign) {
            return BlockKind.WALL_SIGN;
        }
        if (data instanceof org.bukkit.block.data.type.Sign) {
            return BlockKind.STANDING_SIGN;
        }
        if (data instanceof Door) {
            // TrapDoor is an org.bukkit.block.data.Openable, not a Door.
            return BlockKind.DOOR;
        }
        if (data instanceof TrapDoor) {
            return BlockKind.TRAPDOOR;
        }
        if (data instanceof Gate) {
            // Fence gates are org.bukkit.block.data.type.Gate.
            return BlockKind.FENCE_GATE;
        }
        if (data instanceof Chest) {
            return BlockKind.CHEST;
        }
        // Materials that match none of the typed checks fall back to their block state; without
        // createBlockState the kind is unknown and null is returned.
        if (CREATE_BLOCK_STATE == null) {
            return null;
        }
        try {
            Object state = CREATE_BLOCK_STATE.invoke(data);
            // A state that holds an inventory gives INVENTORY, and any other state gives OTHER.
            return state instanceof InventoryHolder ? BlockKind.INVENTORY : BlockKind.OTHER;
        } catch (Exception e) {
            // No block state could be made: kind unknown.
            return null;
        }
    }

    @Override
    public @Nullable Set<Material> getTagged(final @NotNull String tag) {
        // Accepts '#namespace:name' or a plain name in the minecraft namespace;
        // only block tags are looked up.
        String text = tag.trim().toLowerCase(Locale.ROOT);
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        try {
            int colon = text.indexOf(':');
            NamespacedKey key = colon < 0
                    ? NamespacedKey.minecraft(text)
                    : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
            // Only the blocks registry is searched; an unknown tag gives null, and otherwise the
            // tag's values are returned.
            Tag<Material> found = Bukkit.getTag("blocks", key, Material.class);
            return found == null ? null : found.getValues();
        } catch (Throwable t) {
            return null; // invalid key or no tag support
        }
    }
}
