// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player has joined. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
