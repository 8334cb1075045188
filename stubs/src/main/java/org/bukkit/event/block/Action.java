// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event.block;

/** What a player did with a click. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL
}
