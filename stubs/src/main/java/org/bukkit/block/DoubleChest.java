// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Both halves of a double chest. */
public class DoubleChest implements InventoryHolder {
    private final Container left;

    public DoubleChest(Container left) {
        this.left = left;
    }

    public InventoryHolder getLeftSide() {
        return left;
    }

    @Override
    public Inventory getInventory() {
        // This gives the left half's inventory only, while Bukkit gives one inventory spanning
        // both halves.
        return left.getInventory();
    }
}
