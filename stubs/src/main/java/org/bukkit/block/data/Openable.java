// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block.data;

/** A block that opens and closes. */
public interface Openable extends BlockData {
    boolean isOpen();

    void setOpen(boolean open);
}
