// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

/** A chunk has loaded. */
public class ChunkLoadEvent extends Event {
    private final Chunk chunk;
    private final boolean newChunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        this.chunk = chunk;
        this.newChunk = newChunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    /** Whether the chunk was just generated. */
    public boolean isNewChunk() {
        return newChunk;
    }
}
