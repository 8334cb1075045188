// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.entity;

/** A block that falls, such as sand. */
public interface FallingBlock extends Entity {
}
