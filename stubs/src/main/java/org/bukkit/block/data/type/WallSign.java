// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Waterlogged;

/** A sign on the side of a block, facing away from it. */
public interface WallSign extends Directional, Waterlogged {
}
