/*
 * Handles right-clicks on blocks, plus join and quit bookkeeping. onInteract sends each
 * right-click to a handler by the clicked block: wall signs, enabled doors and trapdoors, or
 * containers. Any other block only gets a check that stops a hoe from tilling under a protected
 * door or trapdoor. Each handler blocks vanilla handling by denying the event's results, then does
 * its real work only on the main-hand event, because the off-hand event for the same click would
 * repeat it. PlayerState is consulted to throttle notifications and to record sign selections, and
 * its per-player data is forgotten when the player quits.
 */
package com.welvinia.lockette.listener;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.LocketteConfig;
import com.welvinia.lockette.PlayerState;
import com.welvinia.lockette.compat.Materials;
import com.welvinia.lockette.protection.AccessResolver;
import com.welvinia.lockette.protection.LockRules;
import com.welvinia.lockette.protection.LockType;
import com.welvinia.lockette.protection.Protection;
import com.welvinia.lockette.protection.ProtectionFinder;
import com.welvinia.lockette.protection.SignTags;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Player-facing interactions: using locked doors and containers, touching protection signs, selecting
 * protection signs, and remembering player names.
 */
public final class PlayerListener implements Listener {

  /**
   * Denies both the use of the clicked block and the use of the item in hand.
   */
  private static void deny(PlayerInteractEvent event) {
    event.setUseInteractedBlock(Event.Result.DENY);
    event.setUseItemInHand(Event.Result.DENY);
  }

  private final Lockette plugin;

  public PlayerListener(Lockette plugin) {
    this.plugin = plugin;
  }

  private Lockette lk() {
    return plugin;
  }

  // ---------------------------------------------------------------------------------- interact

  @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
  public void onInteract(PlayerInteractEvent event) {
    // Left clicks and clicks into the air pass through untouched; only a right-click on an actual
    // block is examined.
    if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) {
      return;
    }

    Lockette lk = lk();
    Materials m = lk.getMaterials();
    Block block = event.getClickedBlock();
    Player player = event.getPlayer();
    // Whether this is the off-hand copy of the click is decided once and passed to every handler,
    // which uses it to skip duplicate work.
    boolean offHand = lk.getBlockAccess().isOffHand(event);

    if (m.isWallSign(block)) { // wall signs only: people read, touch and select protections here
      clickSign(event, lk, player, block, offHand);
      return;
    }

    LockType type = m.getType(block);
    LocketteConfig config = lk.getLocketteConfig();
    // A door or trapdoor is handled only when its config toggle is on; with the toggle off, the
    // click falls through to the container and hoe checks.
    if ((type == LockType.DOOR && config.isProtectDoors())
        || (type == LockType.TRAPDOOR && config.isProtectTrapDoors())) {
      clickDoor(event, lk, player, block, offHand);
      return;
    }
    if (type != null && type.isContainer()) {
      clickContainer(event, lk, player, block, offHand);
      return;
    }

    // Don't let a hoe till the block beneath a protected door or one carrying a protected trapdoor.
    ItemStack item = event.getItem();
    // The hoe guard only applies when the held item is a hoe and the clicked block is one a hoe
    // can till.
    if (item != null && m.isHoe(item.getType()) && m.isTillable(block.getType())) {
      ProtectionFinder finder = lk.getFinder();
      Block up = block.getRelative(BlockFace.UP);
      // First case: a door stands on the clicked block and has a protection. Second case: the
      // clicked block carries a trapdoor and the finder resolves a protection for it.
      if ((m.isDoor(up) && finder.find(up) != null)
          || (finder.hasAttachedTrapDoor(block) && finder.find(block) != null)) {
        // Only the block use is denied, so the hoe itself keeps working elsewhere.
        event.setUseInteractedBlock(Event.Result.DENY);
      }
    }
  }

  /**
   * Returns early for unprotected doors, leaving the vanilla toggle alone. Otherwise it replaces
   * the toggle with a group toggle that only users, or admins who pass the bypass rule, can
   * trigger.
   */
  private void clickDoor(PlayerInteractEvent event, Lockette lk, Player player, Block block,
      boolean offHand) {
    Protection p = lk.getFinder().find(block);
    if (p == null) {
      return;
    }

    ItemStack item = event.getItem();
    // Sneaking with a placeable, non-air block keeps vanilla placement against the door; an empty
    // hand or a non-block item still counts as a door interaction.
    if (player.isSneaking() && item != null && item.getType().isBlock() && !lk.getMaterials().isAir(item.getType())) {
      return; // standard placing behaviour, not a door interaction
    }
    // cancel the vanilla door toggle
    deny(event);
    if (offHand) {
      return; // the main-hand interaction already did the work
    }

    AccessResolver r = lk.getResolver();
    // A non-user who cannot bypass is denied. An admin who bypasses is logged and told whose door
    // it was, then falls through to the toggle.
    if (!r.isUser(p, player)) {
      if (!LockRules.canAdminBypass(lk, player)) {
        if (PlayerState.shouldNotify(player, block)) {
          lk.getMessages().send(player, "msg-user-denied-door");
        }
        return;
      }
      String owner = r.getOwnerName(p);
      lk.getLogger().info("(Admin) " + player.getName() + " has bypassed a door owned by " + owner);
      lk.getMessages().send(player, "msg-admin-bypass", owner);
    }

    // The group holds the protected doors that open together. Every door in it is set to the
    // inverse of the clicked door's current state, so a closed door yields open = true for all of
    // them.
    List<Block> doors = lk.getFinder().getDoorGroup(block, p);
    boolean open = !lk.getBlockAccess().isOpen(block);

    // The configured default timer is passed to getTimer as the fallback, and a timer tag on the
    // private sign overrides it. If the private sign's block no longer holds a sign, the default
    // stands.
    int timer = lk.getLocketteConfig().getDefaultDoorTimer();
    BlockState state = p.getPrivateSign().getState();
    if (state instanceof Sign) {
      timer = lk.getSignTags().getTimer((Sign) state, timer);
    }
    lk.getDoors().toggle(doors, open, timer);
  }

  /**
   * Unprotected containers and their users return before any denial, so vanilla opening proceeds
   * for them.
   */
  private void clickContainer(PlayerInteractEvent event, Lockette lk, Player player, Block block,
      boolean offHand) {
    ProtectionFinder finder = lk.getFinder();
    AccessResolver r = lk.getResolver();
    Protection p = finder.find(block);
    if (p == null || r.isUser(p, player)) {
      return;
    }

    // A snooping admin is let through without any denial. The log line and the message, sent to
    // the configured broadcast target, are issued on the main hand only.
    if (LockRules.canAdminSnoop(lk, player)) {
      if (!offHand) { // one announcement is plenty
        String owner = r.getOwnerName(p);
        lk.getLogger().info("(Admin) " + player.getName() + " has snooped around in a container owned by " + owner
            + "!");
        lk.getMessages().send(player, lk.getLocketteConfig().getBroadcastSnoopTarget(), "msg-admin-snoop", owner,
            null);
      }
      return;
    }

    // cancel the vanilla opening of the container
    deny(event);
    // The denial applies to both hands, but the notice is sent once, on the main hand, and only
    // when PlayerState allows another notice for this block.
    if (!offHand && PlayerState.shouldNotify(player, block)) {
      lk.getMessages().send(player, "msg-user-denied");
    }
  }

  /**
   * Owners, or anyone in debug mode, select the clicked sign. Others get a notice naming the
   * owner.
   */
  private void clickSign(PlayerInteractEvent event, Lockette lk, Player player, Block block,
      boolean offHand) {
    // first determine the tag from the line on the sign
    SignTags.Tag tag = lk.getSignTags().tagOf(block);
    if (tag == null) {
      return; // not one of our signs
    }
    event.setUseInteractedBlock(Event.Result.DENY); // keep vanilla from handling the click on the sign
    if (offHand) {
      return; // the main-hand interaction already did the work
    }

    AccessResolver r = lk.getResolver();
    boolean owner;
    String ownerName;
    if (tag == SignTags.Tag.PRIVATE) {
      owner = r.isOwnerOfSign(block, player);
      BlockState state = block.getState();
      ownerName = state instanceof Sign ? SignTags.clean(((Sign) state).getLine(1)) : "";
    } else {
      // A More Users sign needs a protection on the block it hangs on. Without one the method
      // returns silently, although the click was already denied above.
      Block attached = lk.getFinder().getAttachedBlock(block);
      Protection p = attached == null ? null : lk.getFinder().find(attached);
      if (p == null) {
        return;
      }
      owner = r.isOwner(p, player);
      ownerName = r.getOwnerName(p);
    }

    if (owner || lk.getLocketteConfig().isDebugMode()) {
      // The help message is sent only when select returns true.
      if (PlayerState.select(player, block)) {
        lk.getMessages().send(player, "msg-help-select");
      }
    } else if (PlayerState.shouldNotify(player, block)) {
      lk.getMessages().send(player, "msg-user-touch-owned", ownerName);
    }
  }

  // ------------------------------------------------------------------------------ bookkeeping

  @EventHandler(priority = EventPriority.MONITOR)
  public void onJoin(PlayerJoinEvent event) {
    // Runs at MONITOR so the join has fully gone through before the player's name is recorded for
    // later lookups.
    lk().getPlayerLookup().remember(event.getPlayer());
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onQuit(PlayerQuitEvent event) {
    // Per-player state such as selections and notice throttling is dropped, so it does not outlive
    // the session.
    PlayerState.forget(event.getPlayer());
  }
}
