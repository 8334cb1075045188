// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A tree grows; the listed block states are set unless cancelled. */
public class StructureGrowEvent extends Event implements Cancellable {
    private final Location location;
    private final List<BlockState> blocks;

    public StructureGrowEvent(Location location, List<BlockState> blocks) {
        this.location = location;
        this.blocks = blocks;
    }

    public Location getLocation() {
        return location;
    }

    public List<BlockState> getBlocks() {
        return blocks;
    }
}
