// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The state of a block beyond its type: facing, open, half and so on. */
public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();
}
