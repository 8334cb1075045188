// Stand-in for the server, for this project: what the game does around the plugin's events.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The game's own actions: each raises its event, then is carried out as the game does unless a listener
 * cancelled or denied it. Each returns whether it was carried out.
 */
public final class Game {
    private static final BlockFace[] SIDES = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

    private Game() {
    }

    private static Server server() {
        return Bukkit.getServer();
    }

    private static <T extends Event> T call(T event) {
        server().getPluginManager().callEvent(event);
        return event;
    }

    /** The next horizontal face clockwise, seen from above. */
    static BlockFace clockwise(BlockFace f) {
        switch (f) {
            case NORTH: return BlockFace.EAST;
            case EAST: return BlockFace.SOUTH;
            case SOUTH: return BlockFace.WEST;
            case WEST: return BlockFace.NORTH;
            default: return f;
        }
    }

    /** The side of a that b is on, when they are neighbours. */
    private static BlockFace side(Block a, Block b) {
        for (BlockFace f : BlockFace.values()) {
            if (a.getRelative(f).equals(b)) {
                return f;
            }
        }
        return null;
    }

    private static String at(Block b) {
        return b.getType() + " at " + b.getX() + " " + b.getY() + " " + b.getZ();
    }

    /** The left half of the double chest the block is part of, or null for any other block. */
    public static Block leftHalf(Block block) {
        BlockData data = block.getBlockData();
        if (!(data instanceof Chest) || ((Chest) data).getType() == Chest.Type.SINGLE) {
            return null;
        }
        Chest c = (Chest) data;
        boolean left = c.getType() == Chest.Type.LEFT;
        BlockFace toOther = left ? clockwise(c.getFacing()) : clockwise(c.getFacing()).getOppositeFace();
        Block other = block.getRelative(toOther);
        BlockData od = other.getBlockData();
        if (!(od instanceof Chest) || other.getType() != block.getType() || ((Chest) od).getFacing() != c.getFacing()
                || ((Chest) od).getType() == Chest.Type.SINGLE || ((Chest) od).getType() == c.getType()) {
            return null;
        }
        return left ? block : other;
    }

    private static void setChestType(Block b, Chest.Type type) {
        Chest c = (Chest) b.getBlockData();
        c.setType(type);
        b.setBlockData(c);
    }

    /**
     * A player places the item against a block (null: the block below). A sign or trapdoor placed against
     * a side hangs there, facing away from it; a door takes two blocks; a chest beside a single chest of the
     * same kind and facing pairs with it. Other blocks face the given way (null: north).
     */
    public static boolean place(Player player, Block target, Material item, Block against, BlockFace facing) {
        // The game places only into air or a replaceable block and, for a door, only with room
        // above, but here the target and the block above are overwritten whatever they hold.
        Block on = against != null ? against : target.getRelative(BlockFace.DOWN);
        BlockFace away = side(on, target);
        boolean hanging = away != null && away != BlockFace.UP && away != BlockFace.DOWN;
        Material type = item;
        if (item.name().endsWith("_SIGN") && !item.name().contains("HANGING") && hanging) {
            type = Material.valueOf(item.name().replace("_SIGN", "_WALL_SIGN"));
        }
        BlockData data = type.createBlockData();
        if (data instanceof Directional) {
            ((Directional) data).setFacing(hanging && (Cell.isSign(type) || type.name().endsWith("TRAPDOOR"))
                    ? away : facing != null ? facing : BlockFace.NORTH);
        }
        List<BlockState> before = new ArrayList<>();
        before.add(target.getState());
        Block upper = target.getRelative(BlockFace.UP);
        if (data instanceof Door) {
            before.add(upper.getState());
        }
        Block partner = null;
        // Sneaking does not stop pairing here, though in the game a sneaking player places a
        // single chest.
        if (data instanceof Chest) {
            BlockFace f = ((Chest) data).getFacing();
            for (BlockFace dir : new BlockFace[] {clockwise(f), clockwise(f).getOppositeFace()}) {
                Block n = target.getRelative(dir);
                if (n.getType() == type && ((Chest) n.getBlockData()).getFacing() == f
                        && ((Chest) n.getBlockData()).getType() == Chest.Type.SINGLE) {
                    partner = n;
                    before.add(n.getState());
                    ((Chest) data).setType(dir == clockwise(f) ? Chest.Type.LEFT : Chest.Type.RIGHT);
                    setChestType(n, dir == clockwise(f) ? Chest.Type.RIGHT : Chest.Type.LEFT);
                    break;
                }
            }
        }
        target.setBlockData(data);
        if (data instanceof Door) {
            Door top = (Door) data.clone();
            top.setHalf(Bisected.Half.TOP);
            upper.setBlockData(top);
        }
        player.setItemInHand(new ItemStack(item));
        // canBuild is always true here, while the game passes false where building is not allowed,
        // as near spawn.
        BlockPlaceEvent event = call(new BlockPlaceEvent(target, before.get(0), on, new ItemStack(item), player,
                true));
        if (event.isCancelled() || !event.canBuild()) {
            for (BlockState s : before) {
                s.update(true, false);
            }
            server().show(player.getName() + " could not place " + item + " at " + target.getX() + " "
                    + target.getY() + " " + target.getZ());
            return false;
        }
        server().show(player.getName() + " placed " + at(target) + (partner == null ? "" : ", paired with "
                + at(partner)));
        return true;
    }

    /** A player's sign editor sends the lines; they are written unless the change was cancelled. */
    public static boolean writeSign(Player player, Block sign, String... lines) {
        String[] all = {"", "", "", ""};
        System.arraycopy(lines, 0, all, 0, Math.min(4, lines.length));
        SignChangeEvent event = call(new SignChangeEvent(sign, player, all));
        BlockState state = sign.getState();
        if (event.isCancelled() || !(state instanceof Sign)) {
            server().show(player.getName() + "'s sign text was refused");
            return false;
        }
        for (int i = 0; i < 4; i++) {
            ((Sign) state).setLine(i, all[i] == null ? "" : all[i]);
        }
        state.update();
        return true;
    }

    /**
     * A player right-clicks the block, with the main hand, then with the off hand while the use was denied.
     * An allowed use opens a container, toggles a door, trapdoor or gate that is not iron, or tills the
     * ground under a hoe.
     */
    public static boolean rightClick(Player player, Block block, BlockFace face) {
        for (EquipmentSlot hand : EquipmentSlot.values()) {
            ItemStack item = hand == EquipmentSlot.HAND ? player.getItemInHand() : player.getItemInOffHand();
            item = item.getType() == Material.AIR ? null : item;
            PlayerInteractEvent event = call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block,
                    face, hand));
            if (event.useInteractedBlock() != Event.Result.DENY) {
                use(player, block, item, event.useItemInHand() != Event.Result.DENY);
                return true;
            }
        }
        server().show(player.getName() + " could not use " + at(block));
        return false;
    }

    /**
     * A player who sneaks with an item in either hand does not use a container, door, trapdoor or gate (the
     * item is used instead).
     */
    private static void use(Player player, Block block, ItemStack item, boolean useItem) {
        BlockData data = block.getBlockData();
        boolean holding = player.getItemInHand().getType() != Material.AIR
                || player.getItemInOffHand().getType() != Material.AIR;
        if (player.isSneaking() && holding && (Cell.isContainer(block.getType()) || data instanceof Openable)) {
            server().show(player.getName() + " sneaks with an item in hand and does not use " + at(block));
        } else if (Cell.isContainer(block.getType())) {
            server().show(player.getName() + " opened " + at(block));
        } else if (data instanceof Openable && !block.getType().name().startsWith("IRON_")) {
            setOpen(block, !((Openable) data).isOpen());
            server().show(player.getName() + " " + (((Openable) data).isOpen() ? "closed " : "opened ") + at(block));
        } else if (useItem && item != null && item.getType().name().endsWith("_HOE")
                && (block.getType() == Material.DIRT || block.getType() == Material.GRASS_BLOCK)) {
            block.setType(Material.FARMLAND);
            server().show(player.getName() + " tilled the ground at " + at(block));
        }
    }

    /** The other half of a door. */
    private static Block otherHalf(Block door) {
        boolean top = ((Door) door.getBlockData()).getHalf() == Bisected.Half.TOP;
        return door.getRelative(top ? BlockFace.DOWN : BlockFace.UP);
    }

    /** Opens or closes the block, both halves of a door. */
    private static void setOpen(Block block, boolean open) {
        List<Block> blocks = new ArrayList<>(List.of(block));
        if (block.getBlockData() instanceof Door) {
            blocks.add(otherHalf(block));
        }
        for (Block b : blocks) {
            if (b.getBlockData() instanceof Openable) {
                Openable o = (Openable) b.getBlockData();
                o.setOpen(open);
                b.setBlockData(o);
            }
        }
    }

    /** Removes a block, the other half of a door, and the wall signs hanging on it. */
    private static void remove(Block block) {
        if (block.getBlockData() instanceof Door) {
            Block other = otherHalf(block);
            if (other.getType() == block.getType()) {
                other.setType(Material.AIR);
            }
        }
        // The game also drops the block, a container's items, and standing signs, torches and the
        // like resting on top, but here the block just turns to air.
        block.setType(Material.AIR);
        for (BlockFace f : SIDES) {
            Block s = block.getRelative(f);
            if (s.getType().name().endsWith("WALL_SIGN") && ((Directional) s.getBlockData()).getFacing() == f) {
                s.setType(Material.AIR);
            }
        }
    }

    /** A player breaks the block; cancelled, it stays. */
    public static boolean breakBlock(Player player, Block block) {
        String what = at(block);
        if (call(new BlockBreakEvent(block, player)).isCancelled()) {
            server().show(player.getName() + " could not break " + what);
            return false;
        }
        remove(block);
        server().show(player.getName() + " broke " + what);
        return true;
    }

    /** The power reaching a block changes; a door, trapdoor or gate follows the current the listeners leave. */
    public static boolean redstone(Block block, int power) {
        Cell c = block.cell(true);
        BlockRedstoneEvent event = call(new BlockRedstoneEvent(block, c.power, power));
        c.power = event.getNewCurrent();
        if (block.getBlockData() instanceof Openable && ((Openable) block.getBlockData()).isOpen() != (c.power > 0)) {
            setOpen(block, c.power > 0);
            server().show("redstone " + (c.power > 0 ? "opened " : "closed ") + at(block));
            return true;
        }
        server().show("redstone left " + at(block) + " as it was");
        return false;
    }

    /** Something at the centre explodes (a TNT entity, or the block itself); the listed blocks are destroyed. */
    public static List<Block> explode(Block center, int radius, boolean byBlock) {
        List<Block> blocks = new ArrayList<>();
        for (Cell c : new ArrayList<>(center.getWorld().cells())) {
            Block b = center.getWorld().getBlockAt(c.x, c.y, c.z);
            double dx = c.x - center.getX(), dy = c.y - center.getY(), dz = c.z - center.getZ();
            // Every stored block within the radius is taken, whatever its blast resistance, while
            // in the game rays decide and obsidian or bedrock survive.
            if (c.type != Material.AIR && dx * dx + dy * dy + dz * dz <= radius * radius) {
                blocks.add(b);
            }
        }
        Entity tnt = center::getLocation;
        Event event = call(byBlock ? new BlockExplodeEvent(center, blocks)
                : new EntityExplodeEvent(tnt, center.getLocation(), blocks));
        List<Block> destroyed = event.isCancelled() ? List.of() : blocks;
        for (Block b : destroyed) {
            b.setType(Material.AIR);
        }
        server().show("explosion destroyed " + destroyed.size() + " blocks");
        return destroyed;
    }

    /**
     * A piston pushes the row of blocks in front of it (up to 12), or a sticky one pulls back the block two in
     * front of it. Blocks with items or signs in them do not move.
     */
    public static boolean piston(Block piston, BlockFace dir, boolean extend) {
        List<Block> moving = new ArrayList<>();
        Block b = piston.getRelative(dir, extend ? 1 : 2);
        // Only the first 12 blocks of a longer row are taken here, while in the game a row of more
        // than 12 stops the piston; obsidian and bedrock, which the game never moves, move here
        // too.
        while (b.getType() != Material.AIR && moving.size() < (extend ? 12 : 1)) {
            if (b.cell(false).pdc != null) {
                return false;
            }
            moving.add(b);
            b = b.getRelative(dir);
        }
        BlockPistonEvent event = call(extend ? new BlockPistonExtendEvent(piston, moving, dir)
                : new BlockPistonRetractEvent(piston, moving, dir));
        if (event.isCancelled() || (!extend && !event.isSticky())) {
            server().show("the piston at " + piston.getX() + " " + piston.getY() + " " + piston.getZ()
                    + " moved nothing");
            return false;
        }
        BlockFace to = extend ? dir : dir.getOppositeFace();
        for (int i = moving.size() - 1; i >= 0; i--) {
            Block from = moving.get(extend ? i : moving.size() - 1 - i);
            from.getRelative(to).setBlockData(from.getBlockData());
            from.setType(Material.AIR);
        }
        server().show("the piston moved " + moving.size() + " blocks " + to);
        return true;
    }

    /** Fire burns the block away; cancelled, it stays. */
    public static boolean burn(Block block) {
        String what = at(block);
        if (call(new BlockBurnEvent(block)).isCancelled()) {
            server().show("fire spared " + what);
            return false;
        }
        block.setType(Material.AIR);
        server().show("fire burnt " + what);
        return true;
    }

    /** The sapling grows into a tree: a trunk of four logs and leaves around its top; cancelled, it stays. */
    public static boolean grow(Block sapling) {
        // Every sapling grows this same oak here, and update(true) replaces whatever stands in its
        // place, while the game's trees depend on the sapling and do not replace solid blocks.
        List<BlockState> states = new ArrayList<>();
        for (int y = 0; y < 4; y++) {
            BlockState s = sapling.getRelative(BlockFace.UP, y).getState();
            s.setType(Material.OAK_LOG);
            states.add(s);
        }
        for (int y = 2; y <= 4; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    if (x != 0 || z != 0 || y == 4) {
                        BlockState s = sapling.getWorld().getBlockAt(sapling.getX() + x, sapling.getY() + y,
                                sapling.getZ() + z).getState();
                        s.setType(Material.OAK_LEAVES);
                        states.add(s);
                    }
                }
            }
        }
        if (call(new StructureGrowEvent(sapling.getLocation(), states)).isCancelled()) {
            server().show("the tree at " + sapling.getX() + " " + sapling.getY() + " " + sapling.getZ()
                    + " did not grow");
            return false;
        }
        for (BlockState s : states) {
            s.update(true);
        }
        server().show("a tree grew at " + sapling.getX() + " " + sapling.getY() + " " + sapling.getZ());
        return true;
    }

    /** A mob (an enderman, say) turns the block into another; cancelled, it stays. */
    public static boolean mobChange(Block block, Material to) {
        Entity mob = block::getLocation;
        String what = at(block);
        if (call(new EntityChangeBlockEvent(mob, block, to.createBlockData())).isCancelled()) {
            server().show("a mob could not change " + what);
            return false;
        }
        block.setType(to);
        server().show("a mob changed " + what + " into " + to);
        return true;
    }

    /**
     * A hopper moves one item of the first stack of one container into another, onto a stack of its kind
     * there; cancelled, it stays.
     */
    public static boolean moveItem(Block from, Block to) {
        Inventory source = Inventory.of(from);
        Inventory destination = Inventory.of(to);
        if (source.getContents().isEmpty()) {
            return false;
        }
        ItemStack first = source.getContents().get(0);
        ItemStack item = new ItemStack(first.getType());
        if (call(new InventoryMoveItemEvent(source, item, destination)).isCancelled()) {
            server().show("the items stayed in " + at(from));
            return false;
        }
        // No stack size or free space limits the move here, while in the game a full destination
        // stops the hopper.
        if (first.getAmount() > 1) {
            source.getContents().set(0, new ItemStack(first.getType(), first.getAmount() - 1));
        } else {
            source.getContents().remove(0);
        }
        List<ItemStack> items = destination.getContents();
        int same = items.stream().map(ItemStack::getType).toList().indexOf(item.getType());
        if (same < 0) {
            items.add(item);
        } else {
            items.set(same, new ItemStack(item.getType(), items.get(same).getAmount() + 1));
        }
        server().show(item + " moved from " + at(from) + " to " + at(to));
        return true;
    }

    /** Loads a chunk that was generated before. */
    public static void loadChunk(World world, int cx, int cz) {
        world.setChunkLoaded(cx, cz, true);
        call(new ChunkLoadEvent(world.getChunkAt(cx, cz), false));
    }

    /** Where a player stands to look at a block: two blocks before the way it faces (south when it faces none). */
    public static Location standingBefore(Block target) {
        BlockData data = target.getBlockData();
        BlockFace f = data instanceof Directional ? ((Directional) data).getFacing() : BlockFace.SOUTH;
        return new Location(target.getWorld(), target.getX() + 0.5 + 2 * f.getModX(), target.getY() - 1,
                target.getZ() + 0.5 + 2 * f.getModZ());
    }
}
