/*
 * When hopper blocking is enabled, cancels item transfers between two inventories whose resolved
 * owners differ. Each side's owner comes from the block behind the inventory, looked up through
 * the shared owner cache. A null owner means the block is missing, not a container, unprotected,
 * or open to everyone. Two nulls compare equal, so movement between unowned inventories is
 * allowed, and so is movement between containers with the same owner.
 */
package com.welvinia.lockette.listener;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.protection.AccessResolver;
import com.welvinia.lockette.protection.Protection;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;

/**
 * Blocks hopper-style automation between containers owned by different players.
 */
public final class InventoryListener implements Listener {

  private final Lockette plugin;

  public InventoryListener(Lockette plugin) {
    this.plugin = plugin;
  }

  private Lockette lk() {
    return plugin;
  }

  @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
  public void onMoveItem(InventoryMoveItemEvent event) {
    Lockette lk = lk();
    if (!lk.getLocketteConfig().isHopperBlocking()) {
      return;
    }
    // null == free community storage (or not a lockable container); allow movement only between owners.
    UUID from = owner(lk, event.getSource());
    UUID to = owner(lk, event.getDestination());
    // Objects.equals treats null as a value: null to null passes, while an unowned source feeding
    // a protected chest (null vs a UUID) is cancelled.
    if (!Objects.equals(from, to)) {
      event.setCancelled(true);
    }
  }

  /**
   * Returns null for anything that is not a lockable container, so such inventories count as
   * unowned.
   */
  private static UUID owner(Lockette lk, Inventory inventory) {
    Block block = lk.getBlockAccess().getInventoryBlock(inventory);
    if (block == null || !lk.getMaterials().isContainer(block)) {
      return null;
    }
    // The owner is read through the owner cache, and the lambda supplies the resolution from the
    // block's protection.
    return lk.getOwnerCache().get(block, b -> {
      Protection p = lk.getFinder().find(b);
      if (p == null) {
        return null;
      }
      AccessResolver r = lk.getResolver();
      // An everyone-access protection is treated as unowned, so it can exchange items with other
      // unowned inventories.
      if (r.isEveryone(p)) {
        return null;
      }
      UUID uuid = r.getOwner(p);
      // Without a stored UUID, a name-based (MD5, version 3) UUID is built from "Lockette:" plus
      // the lower-cased owner name. Two containers whose signs name the same owner in any casing
      // therefore compare equal.
      return uuid != null ? uuid
          : UUID.nameUUIDFromBytes(("Lockette:" + r.getOwnerName(p).toLowerCase())
              .getBytes(StandardCharsets.UTF_8));
    });
  }
}
