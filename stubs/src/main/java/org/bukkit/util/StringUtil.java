// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.util;

import java.util.Collection;

/** Helpers for tab completion. */
public final class StringUtil {
    private StringUtil() {
    }

    /** Adds to the collection every original that starts with the token, ignoring case. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token,
            Iterable<String> originals, T collection) {
        // Nothing checks for null here, while Bukkit throws IllegalArgumentException for null
        // arguments.
        for (String s : originals) {
            if (s.regionMatches(true, 0, token, 0, token.length())) {
                collection.add(s);
            }
        }
        return collection;
    }
}
