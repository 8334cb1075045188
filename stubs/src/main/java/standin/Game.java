// Stand-in for the server, for this project: what the game does around the plugin's events.
package standin;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;

/** The game's own rules, carried out by the stand-in server once the listeners have had their say. */
public final class Game {
    private Game() {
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
}
