// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {
    /** @return false to have the usage sent */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
