// Stand-in for the server, for this project: the block data behind org.bukkit.block.data.
package standin;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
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

/** One block's state; the subclasses say which kinds of state the block has. */
public class Data implements BlockData {
    private final Material material;
    private BlockFace facing = BlockFace.NORTH;
    private boolean open;
    private boolean waterlogged;
    private Bisected.Half half = Bisected.Half.BOTTOM;
    private Chest.Type type = Chest.Type.SINGLE;

    Data(Material material) {
        this.material = material;
    }

    /** The data a block of this material starts with, by the material's name. */
    public static Data create(Material m) {
        String n = m.name();
        // Hanging signs get plain data here, with no facing or rotation, while in the game a wall
        // hanging sign is Directional and a hanging sign Rotatable.
        if (n.contains("HANGING_SIGN")) {
            return new Data(m);
        } else if (n.endsWith("WALL_SIGN")) {
            return new WallSignData(m);
        } else if (n.endsWith("_SIGN")) {
            return new SignData(m);
        } else if (n.endsWith("TRAPDOOR")) {
            return new TrapDoorData(m);
        } else if (n.endsWith("_DOOR")) {
            return new DoorData(m);
        } else if (n.endsWith("FENCE_GATE")) {
            return new GateData(m);
        } else if (n.equals("CHEST") || n.equals("TRAPPED_CHEST")) {
            return new ChestData(m);
        }
        return new Data(m);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public Data clone() {
        try {
            return (Data) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public BlockFace getFacing() {
        return facing;
    }

    /**
     * Any face is taken here, while the game's block data throws IllegalArgumentException for a
     * face the block cannot have.
     */
    public void setFacing(BlockFace facing) {
        this.facing = facing;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isWaterlogged() {
        return waterlogged;
    }

    public void setWaterlogged(boolean waterlogged) {
        this.waterlogged = waterlogged;
    }

    public Bisected.Half getHalf() {
        return half;
    }

    public void setHalf(Bisected.Half half) {
        this.half = half;
    }

    public Chest.Type getType() {
        return type;
    }

    public void setType(Chest.Type type) {
        this.type = type;
    }

    /** For example OAK_DOOR[facing=north,half=bottom,open=true]. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        if (this instanceof Directional) {
            s.append(",facing=").append(facing);
        }
        if (this instanceof Bisected) {
            s.append(",half=").append(half);
        }
        if (this instanceof Chest) {
            s.append(",type=").append(type);
        }
        if (this instanceof Openable) {
            s.append(",open=").append(open);
        }
        // The game's form starts with the namespace and lists every property, such as a door's
        // hinge and powered, which are not kept here.
        return material + (s.length() == 0 ? "" : "[" + s.substring(1).toLowerCase(Locale.ROOT) + "]");
    }

    static final class DoorData extends Data implements Door {
        DoorData(Material m) {
            super(m);
        }
    }

    static final class TrapDoorData extends Data implements TrapDoor {
        TrapDoorData(Material m) {
            super(m);
        }
    }

    static final class GateData extends Data implements Gate {
        GateData(Material m) {
            super(m);
        }
    }

    static final class ChestData extends Data implements Chest {
        ChestData(Material m) {
            super(m);
        }
    }

    static final class WallSignData extends Data implements WallSign {
        WallSignData(Material m) {
            super(m);
        }
    }

    static final class SignData extends Data implements org.bukkit.block.data.type.Sign, Waterlogged {
        SignData(Material m) {
            super(m);
        }
    }
}
