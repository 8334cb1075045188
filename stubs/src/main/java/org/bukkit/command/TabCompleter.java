// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.command;

import java.util.List;

/** Completes a command's arguments. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
