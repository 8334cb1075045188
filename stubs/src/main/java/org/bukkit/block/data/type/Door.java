// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;

/** A door: two halves, a facing, open or closed. */
public interface Door extends Bisected, Directional, Openable {
}
