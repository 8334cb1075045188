// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.plugin;

/** A service offered by a plugin. */
public final class RegisteredServiceProvider<T> {
    private final T provider;
    private final Plugin plugin;

    public RegisteredServiceProvider(T provider, Plugin plugin) {
        this.provider = provider;
        this.plugin = plugin;
    }

    public T getProvider() {
        return provider;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
