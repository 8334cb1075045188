/*
 * Logs three kinds of sign activity under the "quick" debug key: right-clicks on blocks with a
 * sign item, placements made with a sign item, and sign text changes. Each handler returns at once
 * when that key is off. Running at MONITOR priority, the handlers see the event after the other
 * handlers have had their say. They only read the event, reporting whether it was cancelled and,
 * for clicks and placements, the use and build flags, without changing anything.
 */
package com.welvinia.lockette.listener;

import com.welvinia.lockette.Lockette;

import java.util.Arrays;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Logs the raw sign clicks, placements and sign text changes as the server
 * reports them, only under {@code debug: quick}.
 */
public final class DebugListener implements Listener {
    private final Lockette plugin;

    public DebugListener(Lockette plugin) {
        this.plugin = plugin;
    }

    /**
     * Formats a block as its material followed by its coordinates.
     */
    private static String at(Block b) {
        return b.getType() + " at " + b.getX() + "," + b.getY() + "," + b.getZ();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInteract(PlayerInteractEvent event) {
        if (!Lockette.isDebugged("quick"))
            return;
        // Only right-clicks that hit a block are logged.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null)
            return;

        ItemStack item = event.getItem();
        // An empty hand, or an item that is not a sign, is not logged.
        if (item == null || !this.plugin.getMaterials().isSignItem(item.getType()))
            return;

        Player p = event.getPlayer();
        this.plugin.getLogger()
            .info(
                "[quick] click: " + p.getName()
                        + " (sneaking "
                        + p.isSneaking()
                        + ", hand "
                        + (this.plugin.getBlockAccess().isOffHand(event) ? "off" : "main")
                        + ") on the "
                        + event.getBlockFace()
                        + " face of "
                        + at(event.getClickedBlock())
                        + " -> cancelled "
                        + event.isCancelled()
                        + ", use block "
                        + event.useInteractedBlock()
                        + ", use item "
                        + event.useItemInHand());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        if (!Lockette.isDebugged("quick"))
            return;
        // Only placements made with a sign item in hand are logged.
        if (!this.plugin.getMaterials().isSignItem(event.getItemInHand().getType()))
            return;

        this.plugin.getLogger()
            .info(
                "[quick] place: " + event.getPlayer().getName()
                        + " placed "
                        + at(event.getBlockPlaced())
                        + " against "
                        + at(event.getBlockAgainst())
                        + " -> cancelled "
                        + event.isCancelled()
                        + ", can build "
                        + event.canBuild());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSignChange(SignChangeEvent event) {
        if (!Lockette.isDebugged("quick"))
            return;

        // Unlike the other two handlers, this one logs every sign change with all of its lines,
        // whatever item the player holds.
        this.plugin.getLogger()
            .info(
                "[quick] sign text: " + event.getPlayer().getName()
                        + " at "
                        + at(event.getBlock())
                        + " -> cancelled "
                        + event.isCancelled()
                        + ", lines "
                        + Arrays.toString(event.getLines()));
    }
}
