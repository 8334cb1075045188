// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockState;

import standin.Cell;

/** A 16 x 16 column of a world. */
public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /** Snapshots of the signs and containers in this chunk. */
    public BlockState[] getTileEntities() {
        List<BlockState> states = new ArrayList<>();
        for (Cell c : world.cells()) {
            // Only cells with lines or items count; Bukkit returns every block entity in the
            // chunk.
            if ((c.x >> 4) == x && (c.z >> 4) == z && (c.lines != null || c.items != null)) {
                states.add(world.getBlockAt(c.x, c.y, c.z).getState());
            }
        }
        return states.toArray(new BlockState[0]);
    }
}
