// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

import standin.Cell;

/** One world, in memory. */
public class World {
    private final String name;
    private final Map<Long, Cell> cells = new ConcurrentHashMap<>();
    private final Set<Long> loaded = ConcurrentHashMap.newKeySet();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /** The record of a place; making one loads its chunk. */
    public Cell cellAt(int x, int y, int z, boolean create) {
        if (!create) {
            return cells.get(key(x, y, z));
        }
        loaded.add(chunkKey(x >> 4, z >> 4));
        return cells.computeIfAbsent(key(x, y, z), k -> new Cell(x, y, z));
    }

    public Collection<Cell> cells() {
        return cells.values();
    }

    public Chunk getChunkAt(int cx, int cz) {
        // Does not load the chunk, unlike Bukkit's getChunkAt, which loads it.
        return new Chunk(this, cx, cz);
    }

    public boolean isChunkLoaded(int cx, int cz) {
        return loaded.contains(chunkKey(cx, cz));
    }

    /** Loads or unloads a chunk; its blocks stay kept either way. */
    public void setChunkLoaded(int cx, int cz, boolean on) {
        if (on) {
            loaded.add(chunkKey(cx, cz));
        } else {
            loaded.remove(chunkKey(cx, cz));
        }
    }

    public Chunk[] getLoadedChunks() {
        List<Chunk> list = new ArrayList<>();
        for (long k : loaded) {
            list.add(new Chunk(this, (int) (k >> 32), (int) k));
        }
        return list.toArray(new Chunk[0]);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        // Only shows a line on the console, ignoring volume and pitch; the real world sends the
        // sound to nearby players.
        Bukkit.getServer().show("sound " + sound + " at " + location.getBlockX() + " " + location.getBlockY() + " "
                + location.getBlockZ());
    }

    public void playEffect(Location location, Effect effect, int data) {
        // Likewise only shows a line, and data is ignored.
        Bukkit.getServer().show("effect " + effect + " at " + location.getBlockX() + " " + location.getBlockY() + " "
                + location.getBlockZ());
    }
}
