// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;

import standin.Game;

/** The items of a container: both halves of a double chest share one, kept in its left half. */
public class Inventory {
    private final Block block;
    private final boolean twoHalves;

    private Inventory(Block block, boolean twoHalves) {
        this.block = block;
        this.twoHalves = twoHalves;
    }

    /** The inventory of the container at the block. */
    public static Inventory of(Block block) {
        Block left = Game.leftHalf(block);
        return new Inventory(left == null ? block : left, left != null);
    }

    /** Where the container is: the left half of a double chest. */
    public Location getLocation() {
        return block.getLocation();
    }

    public InventoryHolder getHolder() {
        BlockState state = block.getState();
        if (!(state instanceof Container)) {
            return null;
        }
        return twoHalves ? new DoubleChest((Container) state) : (Container) state;
    }

    /** The items, as kept by the world. */
    public List<ItemStack> getContents() {
        // This stub hands back the cell's own list of items, while Bukkit's getContents returns an
        // ItemStack array.
        return block.cell(true).items;
    }
}
