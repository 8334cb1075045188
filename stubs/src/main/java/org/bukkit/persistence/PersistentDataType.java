// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.persistence;

/** The type of a value kept in persistent data. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
