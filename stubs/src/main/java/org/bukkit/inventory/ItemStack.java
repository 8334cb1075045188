// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Some items of one material. */
public class ItemStack {
    private final Material type;
    private final int amount;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        // Prints in the form "3 STONE", unlike Bukkit's ItemStack{STONE x 3} form.
        return amount + " " + type;
    }
}
