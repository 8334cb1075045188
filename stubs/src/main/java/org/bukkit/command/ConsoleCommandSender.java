// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/** The server console: it may do everything, and its messages are printed. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().show("[console] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission is granted here, while in Bukkit the console counts as an operator, so
        // a permission whose default is false is still denied to it.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
