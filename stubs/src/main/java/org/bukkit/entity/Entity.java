// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** Something that stands in the world: a player, a mob, a falling block. */
public interface Entity {
    Location getLocation();
}
