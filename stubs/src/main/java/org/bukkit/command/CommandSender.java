// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.command;

/** A player or the console. */
public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);

    boolean isOp();
}
