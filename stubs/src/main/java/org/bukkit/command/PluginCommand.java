// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command declared in a plugin's plugin.yml. */
public final class PluginCommand extends Command {
    private final Plugin plugin;
    private final List<String> aliases;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, List<String> aliases, Plugin plugin) {
        super(name, usage);
        this.aliases = aliases;
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public CommandExecutor getExecutor() {
        // This is null until set, unlike Bukkit, where a command's executor starts as its owning
        // plugin.
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
