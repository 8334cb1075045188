// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player is leaving. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
