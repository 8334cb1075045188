// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
