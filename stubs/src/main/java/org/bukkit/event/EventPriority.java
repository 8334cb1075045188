// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event;

/** The order in which handlers are called, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
