// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.inventory;

/** The hands a player uses. */
public enum EquipmentSlot {
    HAND, OFF_HAND
}
