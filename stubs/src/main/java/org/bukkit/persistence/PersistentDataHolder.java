// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.persistence;

/** Something that carries persistent data. */
public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
