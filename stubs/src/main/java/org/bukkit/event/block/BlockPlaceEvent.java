// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** A player has placed a block; cancelled or not buildable, the placing is undone. */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final BlockState replaced;
    private final Block against;
    private final ItemStack item;
    private final Player player;
    private boolean canBuild;

    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack item, Player player,
            boolean canBuild) {
        super(placed);
        this.replaced = replaced;
        this.against = against;
        this.item = item;
        this.player = player;
        this.canBuild = canBuild;
    }

    public Block getBlockPlaced() {
        return block;
    }

    public BlockState getBlockReplacedState() {
        return replaced;
    }

    public Block getBlockAgainst() {
        return against;
    }

    public ItemStack getItemInHand() {
        return item;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean canBuild() {
        return canBuild;
    }

    public void setBuild(boolean canBuild) {
        this.canBuild = canBuild;
    }
}
