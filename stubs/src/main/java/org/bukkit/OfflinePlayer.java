// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A player the server knows, online or not. */
public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOp();

    boolean isOnline();

    /** The online player, or null while offline. */
    Player getPlayer();

    long getLastPlayed();
}
