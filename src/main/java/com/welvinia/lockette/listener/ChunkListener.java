/*
 * Ties the name lines of Lockette signs to players, both for chunks that load and for chunks
 * already loaded when scanLoadedChunks is called. scan schedules a task at the chunk's location.
 * That task walks the chunk's tile entities and passes a fresh state of each tagged sign to
 * AccessResolver.bindUnbound. It adds up the results for an optional debug line.
 */
package com.welvinia.lockette.listener;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.protection.SignTags;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.jetbrains.annotations.NotNull;

public final class ChunkListener implements Listener {
    private final Lockette plugin;

    public ChunkListener(Lockette plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        // Only existing chunks, and only once the player lookup is loaded.
        if (event.isNewChunk() || !this.plugin.getPlayerLookup().isLoaded())
            return;

        scan(event.getChunk());
    }

    /**
     * Ties up the name lines of the signs in chunks that were already loaded.
     */
    public void scanLoadedChunks() {
        for (World world : this.plugin.getServer().getWorlds()) {
            Chunk[] chunks;
            try {
                chunks = world.getLoadedChunks();
            } catch (UnsupportedOperationException e) {
                continue;
            }

            for (Chunk chunk : chunks)
                scan(chunk);
        }
    }

    private void scan(@NotNull Chunk chunk) {
        World world = chunk.getWorld();
        int cx = chunk.getX();
        int cz = chunk.getZ();

        // Run on the scheduler for the chunk's location.
        Location loc = new Location(world, cx << 4, 64.0, cz << 4);
        this.plugin.getScheduler().runTask(loc, () -> {
            // The chunk may have been unloaded before the task runs.
            if (!world.isChunkLoaded(cx, cz))
                return;

            SignTags tags = plugin.getSignTags();

            int tied = 0, found = 0;
            for (BlockState state : world.getChunkAt(cx, cz).getTileEntities()) {
                if (!(state instanceof Sign))
                    continue;
                if (tags.tagOf((Sign) state) == null)
                    continue;

                found++;

                // Bind against a fresh state of the block.
                Block block = state.getBlock();
                BlockState fresh = block.getState();
                if (fresh instanceof Sign)
                    tied += plugin.getResolver().bindUnbound((Sign) fresh);
            }

            // Logged only for chunks holding at least one Lockette sign, and only under the
            // "resolve" debug key.
            if (found > 0 && Lockette.isDebugged("resolve")) {
                plugin.getLogger().info("Chunk " + world.getName() + " " + cx + "," + cz + ": "
                        + found + " Lockette signs, " + tied + " name lines tied to players.");
            }
        });
    }
}
