// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event;

/** An event that a listener can cancel, so that the game does not carry it out. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
