// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

import standin.Cell;
import standin.Data;

/** A place in a world; its type and state live in the world, so every Block for a place sees the same. */
public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    /** The stand-in's record of this place, made when asked to. */
    public Cell cell(boolean create) {
        return world.cellAt(x, y, z, create);
    }

    public Material getType() {
        Cell c = cell(false);
        return c == null ? Material.AIR : c.type;
    }

    public void setType(Material type) {
        setBlockData(type.createBlockData());
    }

    public BlockData getBlockData() {
        Cell c = cell(false);
        return c == null ? Material.AIR.createBlockData() : c.data.clone();
    }

    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        // applyPhysics is ignored here, unlike Bukkit, where true also runs physics updates for
        // neighbouring blocks.
        cell(true).set((Data) data);
    }

    /** A snapshot of the block; update() writes it back. */
    public BlockState getState() {
        // The kind of snapshot follows the stored record and not the type, so a sign block with no
        // line record gives a plain BlockState, while Bukkit gives a Sign state for every sign
        // block.
        Cell c = cell(false);
        if (c != null && c.lines != null) {
            return new Sign(this);
        } else if (c != null && c.items != null) {
            return new Container(this);
        }
        return new BlockState(this);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    public Block getRelative(BlockFace face, int distance) {
        return world.getBlockAt(x + face.getModX() * distance, y + face.getModY() * distance,
                z + face.getModZ() * distance);
    }

    /** The old data bits, kept beside the block data for the 1.8 - 1.12 path. */
    public byte getData() {
        Cell c = cell(false);
        return c == null ? 0 : c.legacyData;
    }

    public void setData(byte data, boolean applyPhysics) {
        cell(true).legacyData = data;
    }

    public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
        setType(Material.getMaterial(type));
        setData(data, applyPhysics);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Block)) {
            return false;
        }
        Block b = (Block) o;
        return b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return getType() + " at " + x + " " + y + " " + z;
    }
}
