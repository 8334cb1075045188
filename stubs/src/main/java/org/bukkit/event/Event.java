// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event;

/** Something that happened, handed to every listener of its type. */
public abstract class Event {
    /** Whether a listener denied or allowed a use, or left it to the game. */
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean cancelled;

    public String getEventName() {
        return getClass().getSimpleName();
    }

    /** Only events that are {@link Cancellable} can be cancelled. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        // Any event can be flagged here, while Bukkit's base Event has no cancel flag, and only
        // Cancellable events carry one.
        this.cancelled = cancel;
    }
}
