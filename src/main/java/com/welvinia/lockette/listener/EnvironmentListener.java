/*
 * Keeps explosions, structure growth and non-player entities from destroying or changing protected
 * blocks. Every handler runs at LOW priority and skips events that are already cancelled. An
 * explosion still goes ahead: spare only removes protected blocks from its block list, and when
 * the config asks for it, every container as well. Structure growth is cancelled as a whole as
 * soon as one grown block lands on a protected block. Block changes by entities are cancelled on
 * protected blocks unless a player or a falling block makes them.
 */
package com.welvinia.lockette.listener;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.protection.ProtectionFinder;

import java.util.Iterator;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.world.StructureGrowEvent;

/**
 * Environmental protection: explosions, tree/structure growth, and block changes by entities other than
 * players and falling blocks.
 */
public final class EnvironmentListener implements Listener {

  private final Lockette plugin;

  public EnvironmentListener(Lockette plugin) {
    this.plugin = plugin;
  }

  private Lockette lk() {
    return plugin;
  }

  // ---------------------------------------------------------------------- explosions

  @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
  public void onEntityExplode(EntityExplodeEvent event) {
    // Entity and block explosions share the same sparing logic, since both expose a mutable list
    // of blocks to destroy.
    spare(event.blockList());
  }

  @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
  public void onBlockExplode(BlockExplodeEvent event) {
    spare(event.blockList());
  }

  /**
   * Edits the event's list in place, so any block removed here survives the blast while the others
   * are still destroyed.
   */
  private void spare(List<Block> blocks) {
    Lockette lk = lk();
    ProtectionFinder finder = lk.getFinder();
    // With explosion protection for all, every container is spared, even one that has no
    // protection sign.
    boolean all = lk.getLocketteConfig().isExplosionProtectionAll();
    Iterator<Block> it = blocks.iterator();
    while (it.hasNext()) {
      Block b = it.next();
      // When all is false, the container test is short-circuited and only an actual protection
      // keeps a block. Iterator.remove is used because removing from the list while iterating it
      // directly would throw ConcurrentModificationException.
      if ((all && lk.getMaterials().isContainer(b)) || finder.isProtected(b)) {
        it.remove();
      }
    }
  }

  // ----------------------------------------------------------------------- structure growth

  @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
  public void onStructureGrow(StructureGrowEvent event) {
    ProtectionFinder finder = lk().getFinder();
    for (BlockState state : event.getBlocks()) {
      // A single protected block anywhere in the grown structure is enough to stop it, for example
      // a tree whose leaves would replace a locked trapdoor.
      if (finder.isProtected(state.getBlock())) {
        // Cancelling stops the whole growth rather than trimming blocks, and the early return
        // skips the remaining protection lookups.
        event.setCancelled(true);
        return;
      }
    }
  }

  // --------------------------------------------------------------------------- block mutation

  @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
  public void onEntityChangeBlock(EntityChangeBlockEvent event) {
    // players and falling blocks are left alone here
    if (event.getEntity() instanceof Player || event.getEntity() instanceof FallingBlock) {
      return;
    }
    // Any other entity, such as one that picks up or replaces blocks, is stopped only on blocks
    // the finder reports as protected.
    if (lk().getFinder().isProtected(event.getBlock())) {
      event.setCancelled(true);
    }
  }
}
