// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player clicks, once for each hand; a denied use of the block or item is not carried out. */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final BlockFace face;
    private final EquipmentSlot hand;
    private Result useBlock;
    private Result useItem;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked, BlockFace face,
            EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.clicked = clicked;
        this.face = face;
        this.hand = hand;
        this.useBlock = clicked == null ? Result.DENY : Result.ALLOW;
        // Item use starts at DENY without an item and ALLOW with one, where Bukkit's constructor
        // always starts it at DEFAULT.
        this.useItem = item == null ? Result.DENY : Result.ALLOW;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clicked;
    }

    public BlockFace getBlockFace() {
        return face;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Result useInteractedBlock() {
        return useBlock;
    }

    public void setUseInteractedBlock(Result result) {
        this.useBlock = result;
    }

    public Result useItemInHand() {
        return useItem;
    }

    public void setUseItemInHand(Result result) {
        this.useItem = result;
    }

    /** Cancelled means the use of the block is denied. */
    @Override
    public boolean isCancelled() {
        return useBlock == Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Uncancelling sets both results to DEFAULT here; Bukkit changes only a DENY to DEFAULT
        // and keeps an ALLOW.
        setUseInteractedBlock(cancel ? Result.DENY : Result.DEFAULT);
        setUseItemInHand(cancel ? Result.DENY : Result.DEFAULT);
    }
}
