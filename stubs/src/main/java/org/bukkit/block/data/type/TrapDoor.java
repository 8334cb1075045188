// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;

/** A trapdoor, facing away from the block it hangs on. */
public interface TrapDoor extends Directional, Openable {
}
