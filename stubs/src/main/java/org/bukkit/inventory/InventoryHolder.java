// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.inventory;

/** Something that holds an inventory. */
public interface InventoryHolder {
    Inventory getInventory();
}
