// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Waterlogged;

/** A sign standing on the ground. */
public interface Sign extends Waterlogged {
}
