// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

/** A trapdoor read from the old data bits: the low two bits name the side it hangs on. */
public class TrapDoor {
    private final byte data;

    public TrapDoor(Material type, byte data) {
        // The material argument is ignored, while Bukkit's MaterialData keeps it.
        this.data = data;
    }

    public BlockFace getAttachedFace() {
        switch (data & 3) {
            case 0: return BlockFace.SOUTH;
            case 1: return BlockFace.NORTH;
            case 2: return BlockFace.EAST;
            default: return BlockFace.WEST;
        }
    }
}
