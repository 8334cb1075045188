// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** The loaded plugins and their event handlers. */
public final class PluginManager {
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler info;

        Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.info = method.getAnnotation(EventHandler.class);
        }
    }

    /** Adds a loaded plugin, not yet enabled. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    /** Finds the listener's @EventHandler methods, each taking one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are seen, and a disabled plugin may register; Bukkit also takes
        // declared non-public handlers and refuses listeners from a disabled plugin.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, m));
            }
        }
    }

    /**
     * Hands the event to every handler of its type or a parent type, from LOWEST to MONITOR; a cancelled
     * event skips the handlers that ignore cancelled events.
     */
    public void callEvent(Event event) {
        // No thread check is made here, unlike Bukkit, which throws when a synchronous event is
        // fired off the main thread.
        List<Handler> list = new ArrayList<>(handlers);
        list.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : list) {
            if (!h.method.getParameterTypes()[0].isInstance(event) || !h.plugin.isEnabled()
                    || (h.info.ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled())) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                // Failures go to the plugin's own logger here; Bukkit logs them on the server's
                // logger.
                h.plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getEventName() + " to "
                        + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(true);
        }
    }

    /** Disables the plugin and drops its handlers, tasks and services. */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            handlers.removeIf(h -> h.plugin == plugin);
            Bukkit.getScheduler().cancelTasks(plugin);
            Bukkit.getServicesManager().unregisterAll(plugin);
        }
    }
}
