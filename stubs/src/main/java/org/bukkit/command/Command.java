// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.command;

/** A command by name. */
public abstract class Command {
    private final String name;
    private final String usage;

    protected Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }
}
