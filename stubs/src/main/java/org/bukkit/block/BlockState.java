// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

import standin.Cell;
import standin.Data;

/** A snapshot of a block; changes reach the world on update(). */
public class BlockState {
    private final Block block;
    private Data data;

    public BlockState(Block block) {
        this.block = block;
        this.data = (Data) block.getBlockData();
    }

    public Block getBlock() {
        return block;
    }

    public World getWorld() {
        return block.getWorld();
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public int getX() {
        return block.getX();
    }

    public int getY() {
        return block.getY();
    }

    public int getZ() {
        return block.getZ();
    }

    public Material getType() {
        return data.getMaterial();
    }

    public void setType(Material type) {
        data = (Data) type.createBlockData();
    }

    public BlockData getBlockData() {
        return data.clone();
    }

    public void setBlockData(BlockData data) {
        this.data = (Data) data.clone();
    }

    public boolean update() {
        return update(false, true);
    }

    public boolean update(boolean force) {
        return update(force, true);
    }

    /** Writes the snapshot back; a block whose type changed meanwhile is only overwritten when forced. */
    public boolean update(boolean force, boolean applyPhysics) {
        // applyPhysics is ignored here, unlike Bukkit, where true also runs physics updates after
        // the write.
        if (block.getType() != getType() && !force) {
            return false;
        }
        Cell c = block.cell(true);
        c.set(data);
        writeTo(c);
        return true;
    }

    /** Writes what the snapshot holds beyond the block data. */
    void writeTo(Cell cell) {
    }
}
