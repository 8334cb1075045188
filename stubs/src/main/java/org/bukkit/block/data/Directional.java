// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/** A block that faces a direction. */
public interface Directional extends BlockData {
    BlockFace getFacing();

    void setFacing(BlockFace facing);
}
