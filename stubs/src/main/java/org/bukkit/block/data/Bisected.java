// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data;

/** A block of two halves, one above the other. */
public interface Bisected extends BlockData {
    enum Half { TOP, BOTTOM }

    Half getHalf();

    void setHalf(Half half);
}
