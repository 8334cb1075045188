// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The services plugins offer each other, one provider a service. */
public final class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        // One provider per service, the last one replacing earlier ones; Bukkit keeps several,
        // ordered by priority.
        services.put(service, new RegisteredServiceProvider<>(provider, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    public void unregisterAll(Plugin plugin) {
        services.values().removeIf(r -> r.getPlugin() == plugin);
    }
}
