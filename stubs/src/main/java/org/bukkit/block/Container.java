// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A snapshot of a block that holds items. */
public class Container extends TileState implements InventoryHolder {
    Container(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return Inventory.of(getBlock());
    }
}
