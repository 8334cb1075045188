package com.welvinia.lockette.listener;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.PlayerState;
import com.welvinia.lockette.compat.Materials;
import com.welvinia.lockette.protection.AccessResolver;
import com.welvinia.lockette.protection.LockRules;
import com.welvinia.lockette.protection.LockType;
import com.welvinia.lockette.protection.Protection;
import com.welvinia.lockette.protection.ProtectionFinder;
import com.welvinia.lockette.protection.SignTags;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

/**
 * Sign creation and placement: claiming new protection signs, moving signs onto containers, adding
 * more users, and rebinding the name lines once the sign block exists.
 */
public final class SignListener implements Listener {

  private final Lockette plugin;

  public SignListener(Lockette plugin) {
    this.plugin = plugin;
  }

  private Lockette lk() {
    return plugin;
  }

  /**
   * The chosen claim target: the block, its lock type, and the face the sign must face once it
   * sits on that block.
   */
  private static final class Target {

    final Block block;
    final LockType type;
    final BlockFace facing;

    Target(Block block, LockType type, BlockFace facing) {
      this.block = block;
      this.type = type;
      this.facing = facing;
    }
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onSignChange(SignChangeEvent event) {
    Lockette lk = lk();
    Block block = event.getBlock();
    Player player = event.getPlayer();
    SignTags tags = lk.getSignTags();

    // Read before the edit is applied, so for an existing sign this state still holds the old
    // lines.
    BlockState state = block.getState();

    // Quick edit of one of our signs: keep the tag line (and the owner on private signs), take the rest.
    if (state instanceof Sign && tags.tagOf((Sign) state) != null
        && PlayerState.takeQuickEdit(player, block)) {
      Sign sign = (Sign) state;
      boolean privateSign = tags.tagOf(sign) == SignTags.Tag.PRIVATE;
      event.setLine(0, sign.getLine(0)); // kind tag is immutable
      int first = 1;
      if (privateSign) {
        event.setLine(1, sign.getLine(1));
        first = 2; // private signs: the owner is immutable too
      }
      // Each editable line up to index 3 is normalised: null becomes empty, and '&' colour codes
      // are translated when colour tags are enabled.
      for (int i = first; i < 4; i++) {
        String line = event.getLine(i);
        if (line == null) {
          line = "";
        } else if (lk.getLocketteConfig().isColorTags()) {
          // colour the free lines
          line = ChatColor.translateAlternateColorCodes('&', line);
        }
        event.setLine(i, line);
      }
      // A quick edit never moves the sign, so no facing is given. Only a private sign passes the
      // editor's UUID as owner; other signs pass null.
      finishLater(lk, block, null, false, privateSign ? player.getUniqueId() : null);
      return;
    }

    // any other edit of one of our own signs is refused; the stored sign is refreshed next tick
    if (state instanceof Sign && tags.tagOf((Sign) state) != null) {
      Sign sign = (Sign) state;
      // Cancelling alone would leave the edited text on the client, so the old lines are written
      // back onto the event.
      event.setCancelled(true);
      for (int i = 0; i < 4; i++) {
        event.setLine(i, sign.getLine(i)); // keep the player from seeing the cancelled result
      }
      // The sign store is refreshed from the block one tick later, after the cancelled edit has
      // settled.
      lk.getScheduler().runTask(block.getLocation(), () -> {
        BlockState now = block.getState();
        if (now instanceof Sign) {
          lk.getSignStore().update((Sign) now, true);
        }
      });
      return;
    }

    // ordinary sign: optionally colourise, and claim if it carries one of our tags
    if (lk.getLocketteConfig().isColorTags()) {
      // Colour codes are translated before the tag test, so the tag is matched against the
      // translated first line.
      for (int i = 0; i < 4; i++) {
        String line = event.getLine(i);
        if (line != null) {
          event.setLine(i, ChatColor.translateAlternateColorCodes('&', line));
        }
      }
    }

    SignTags.Tag tag = tags.tagOf(event.getLine(0));
    if (tag == null) {
      return;
    }

    Materials m = lk.getMaterials();
    boolean wall = m.isWallSign(block);
    // A tag on any other kind of sign block is marked "[?]" and refused.
    if (!wall && !m.isStandingSign(block)) {
      event.setLine(0, "[?]");
      lk.getMessages().send(player, "msg-error-claim");
      return;
    }

    if (tag == SignTags.Tag.PRIVATE) {
      createPrivate(event, lk, player, block, wall);
    } else {
      createMoreUsers(event, lk, player, block, wall);
    }
  }

  /**
   * The flags record why candidates were rejected. The message picked follows a fixed order:
   * conflict, then zone, then permission, then the generic claim error.
   */
  private void createPrivate(SignChangeEvent event, Lockette lk, Player player, Block block,
      boolean wall) {
    ProtectionFinder finder = lk.getFinder();
    Materials m = lk.getMaterials();
    Target target = null;
    boolean conflict = false;
    boolean zoneDeny = false;
    boolean deny = false;

    // Only a wall sign has an attached block and a facing to try first; a standing sign goes
    // straight to the scan.
    Block attached = wall ? finder.getAttachedBlock(block) : null;
    BlockFace facing = wall ? lk.getBlockAccess().getWallSignFacing(block) : null;

    if (attached != null && facing != null) {
      LockType type = finder.getTargetType(attached);
      if (type != null) {
        String reason = LockRules.checkCreate(lk, player, type, attached);
        if (reason != null) {
          zoneDeny = reason.equals("msg-error-zone");
          // A zone refusal is kept apart from other refusals because its message names the zone
          // owner.
          deny = !zoneDeny;
        } else if (finder.find(attached, block) != null) {
          // find(attached, block) ignores the sign being written. An already protected door or
          // trapdoor is a conflict, while an already protected container is skipped so the scan
          // below can still find a free neighbour.
          conflict = !type.isContainer();
        } else {
          target = new Target(attached, type, facing);
        }
      }
    }

    if (target == null) {
      // Neighbours are tried in the order north, east, south, west. Only containers are
      // considered, and the block already tried above is skipped. The first free container the
      // player may lock wins; a refusal sets a flag and the scan goes on.
      for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
        Block c = block.getRelative(face);
        LockType type = m.getType(c);
        if (type != null && type.isContainer() && !c.equals(attached)) {
          String reason = LockRules.checkCreate(lk, player, type, c);
          if (reason != null) {
            if (reason.equals("msg-error-zone")) {
              zoneDeny = true;
            } else {
              deny = true;
            }
          } else if (finder.find(c, block) == null) {
            // The sign faces away from the container: a chest to the north gives a sign facing
            // south.
            target = new Target(c, type, face.getOppositeFace());
            break;
          }
        }
      }
    }

    if (target == null) {
      event.setLine(0, "[?]");
      if (conflict) {
        lk.getMessages().send(player, "msg-error-claim-conflict");
      } else if (zoneDeny) {
        lk.getMessages().send(player, "msg-error-zone", LockRules.ZONE_OWNER);
      } else if (deny) {
        lk.getMessages().send(player, "msg-error-permission");
      } else {
        lk.getMessages().send(player, "msg-error-claim");
      }
      return;
    }

    // line 1 may name another owner if the player holds the admin permission for this type
    String typed = SignTags.clean(event.getLine(1));
    boolean forOther = !typed.isEmpty() && !typed.equalsIgnoreCase(player.getName())
        && player.hasPermission(target.type.getAdminPermission());

    UUID owner;
    if (forOther) {
      owner = lk.getPlayerLookup().find(typed); // best effort the instant this is typed
    } else {
      owner = player.getUniqueId();
      event.setLine(1, player.getName()); // canonical casing beats whatever was typed
    }

    // The sign is moved when it is standing, or when the target needs a different facing, as with
    // a neighbour found by the scan.
    boolean move = !wall || target.facing != facing;
    finishLater(lk, block, target.facing, move, owner);

    if (forOther) {
      lk.getLogger().info("(Admin) " + player.getName() + " has claimed a container for " + typed + ".");
      // The admin is told whether the typed name matched an online player exactly.
      lk.getMessages().send(player,
          Bukkit.getPlayerExact(typed) == null ? "msg-admin-claim-error" : "msg-admin-claim", typed);
    } else {
      lk.getLogger().info(player.getName() + " has claimed a container.");
      lk.getMessages().send(player, "msg-owner-claim");
    }
  }

  /**
   * Attaches a More Users sign to a protection the player owns, or any protection in debug mode.
   * last remembers the most recent protection found, so a refusal can name its owner.
   */
  private void createMoreUsers(SignChangeEvent event, Lockette lk, Player player, Block block,
      boolean wall) {
    ProtectionFinder finder = lk.getFinder();
    AccessResolver r = lk.getResolver();
    boolean debug = lk.getLocketteConfig().isDebugMode();

    Protection last = null;
    BlockFace targetFacing = null;

    Block attached = wall ? finder.getAttachedBlock(block) : null;
    BlockFace facing = wall ? lk.getBlockAccess().getWallSignFacing(block) : null;
    if (attached != null && facing != null) {
      Protection p = finder.find(attached);
      if (p != null) {
        last = p;
        // Someone who does not own the protection does not stop the search; the scan below may
        // still find one they own.
        if (debug || r.isOwner(p, player)) {
          targetFacing = facing;
        }
      }
    }

    if (targetFacing == null) {
      for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
        Block c = block.getRelative(face);
        if (lk.getMaterials().isContainer(c)) {
          Protection p = finder.find(c);
          if (p != null) {
            last = p;
            if (debug || r.isOwner(p, player)) {
              // As with private signs, the sign must face away from the container it is moved
              // onto.
              targetFacing = face.getOppositeFace();
              break;
            }
          }
        }
      }
    }

    if (targetFacing == null) {
      event.setLine(0, "[?]");
      if (last != null) {
        lk.getMessages().send(player, "msg-error-adduser-owned", r.getOwnerName(last));
      } else {
        lk.getMessages().send(player, "msg-error-adduser");
      }
      return;
    }

    // No owner is passed, so binding leaves ownership to the private sign.
    finishLater(lk, block, targetFacing, !wall || targetFacing != facing, null);
    lk.getMessages().send(player, "msg-owner-adduser");
  }

  /**
   * Next tick, re-reads the sign's block state, moves the sign onto the target face if needed, binds
   * its name lines and clears the owner cache.
   */
  private static void finishLater(Lockette lk, Block block, BlockFace facing, boolean move,
      UUID owner) {
    lk.getScheduler().runTask(block.getLocation(), () -> {
      BlockState state = block.getState();
      if (!(state instanceof Sign)) {
        return; // the sign is gone in the meantime
      }
      if (move) {
        // If the wall sign cannot be placed on the target face, the task stops without binding
        // lines or clearing the cache.
        if (!lk.getBlockAccess().setWallSign(block, facing, ((Sign) state).getLines())) {
          return; // the wall sign could not be placed
        }
        // The block was replaced by the move, so its state is read again before the lines are
        // bound.
        state = block.getState();
        if (!(state instanceof Sign)) {
          return;
        }
      }
      lk.getResolver().bindLines((Sign) state, owner);
      // The cache is cleared after binding, so owner lookups such as the hopper check resolve
      // against the new sign.
      lk.getOwnerCache().clear();
    });
  }
}
