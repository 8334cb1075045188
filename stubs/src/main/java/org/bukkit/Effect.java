// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit;

/** Effects a world can play. */
public enum Effect {
    DOOR_TOGGLE
}
