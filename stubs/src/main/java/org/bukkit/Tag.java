// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit;

import java.util.Set;

/** A named set of materials, such as the doors. */
public interface Tag<T> {
    Set<T> getValues();
}
