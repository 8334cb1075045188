// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Waterlogged;

/** A chest, single or one half of a double chest. */
public interface Chest extends Directional, Waterlogged {
    enum Type { SINGLE, LEFT, RIGHT }

    Type getType();

    void setType(Type type);
}
