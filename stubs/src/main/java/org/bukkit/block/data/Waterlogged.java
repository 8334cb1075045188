// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data;

/** A block that can hold water. */
public interface Waterlogged extends BlockData {
    boolean isWaterlogged();

    void setWaterlogged(boolean waterlogged);
}
