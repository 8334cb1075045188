/*
 * Guards locked blocks and their signs against players breaking or placing blocks, pistons,
 * redstone and fire. Each handler asks ProtectionFinder for the protection covering a block and
 * AccessResolver whether the player owns it, and cancels the event or sends a message from that.
 * Signs are rewritten through a task scheduled at the sign's location rather than inside the
 * event. Every release or fill of a sign also clears the whole owner cache, so later lookups see
 * the change.
 */
package com.welvinia.lockette.listener;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.LocketteConfig;
import com.welvinia.lockette.Messages;
import com.welvinia.lockette.PlayerState;
import com.welvinia.lockette.compat.Materials;
import com.welvinia.lockette.protection.AccessResolver;
import com.welvinia.lockette.protection.LockRules;
import com.welvinia.lockette.protection.LockType;
import com.welvinia.lockette.protection.LocketteBuildCheckEvent;
import com.welvinia.lockette.protection.Protection;
import com.welvinia.lockette.protection.ProtectionFinder;
import com.welvinia.lockette.protection.SignTags;

import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;

/**
 * Block level protection: breaking, placing, pistons, redstone and fire.
 */
public final class BlockListener implements Listener {
    private final Lockette plugin;

    public BlockListener(Lockette plugin) {
        this.plugin = plugin;
    }

    private Lockette lk() {
        return this.plugin;
    }

    // ===== break =====

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        final Lockette lk = lk();
        Player player = event.getPlayer();
        Block block = event.getBlock();

        // Wall signs take their own path. A block with no protection may be broken freely.
        if (lk.getMaterials().isWallSign(block)) {
            breakSign(event, lk, player, block);
            return;
        }

        Protection p = lk.getFinder().find(block);
        if (p == null)
            return;

        AccessResolver r = lk.getResolver();
        if (r.isOwner(p, player)) {
            // Breaking the locked block itself: any Lockette sign on it vanishes
            // with it, so forget those entries.
            forgetSignsOn(lk, block, p, player);
            return;
        }

        String owner = r.getOwnerName(p);
        // A non-owner with admin-break rights succeeds: the break is logged and broadcast, and the
        // signs on the block are forgotten. Anyone else is cancelled.
        if (LockRules.canAdminBreak(lk, player)) {
            lk.getLogger().info(
                "(Admin) " + player.getName() + " has broken open a container owned by " + owner + "!");
            lk.getMessages().send(
                player,
                lk.getLocketteConfig().getBroadcastBreakTarget(),
                "msg-admin-release",
                owner,
                null);

            forgetSignsOn(lk, block, p, player);
        } else {
            event.setCancelled(true);
            lk.getMessages().send(player, "msg-user-break-owned", owner);
        }
    }

    private void breakSign(BlockBreakEvent event, Lockette lk, Player player, Block block) {
        SignTags.Tag tag = lk.getSignTags().tagOf(block);
        // A sign with no Lockette tag is an ordinary sign, and its break is left alone.
        if (tag == null)
            return;

        AccessResolver r = lk.getResolver();
        Messages msg = lk.getMessages();

        if (tag == SignTags.Tag.PRIVATE) {
            // The main sign vanishing releases the whole locked unit.
            BlockState state = block.getState();
            // The owner name shown in messages comes from the sign's second line, cleaned. It is
            // an empty string if the state is not a Sign.
            String owner = (state instanceof Sign)
                    ? SignTags.clean(((Sign) state).getLine(1))
                    : "";

            // Ownership of the private sign is checked on the sign block itself, not through the
            // protection the finder would build.
            if (r.isOwnerOfSign(block, player)) {
                lk.getLogger().info(player.getName() + " has released a container.");
                released(lk, block);
                msg.send(player, "msg-owner-release");
            } else if (LockRules.canAdminBreak(lk, player)) {
                lk.getLogger().info(
                    "(Admin) " + player.getName() + " has broken open a container owned by " + owner
                            + "!");
                released(lk, block);
                msg.send(
                    player,
                    lk.getLocketteConfig().getBroadcastBreakTarget(),
                    "msg-admin-release",
                    owner,
                    null);
            } else {
                cancelSignBreak(event, lk, block);
                msg.send(player, "msg-user-release-owned", owner);
            }

            return;
        }

        // Any other Lockette sign: only the owner or an admin may remove it.
        Block attached = lk.getFinder().getAttachedBlock(block);
        // With no attached block, p is null, and the sign is released below by anyone with no
        // message.
        Protection p = (attached == null) ? null : lk.getFinder().find(attached);
        // Blocked only when the sign's block is protected and the player is neither owner nor
        // admin. Signs on unprotected blocks can be removed by anyone.
        if (p != null && !r.isOwner(p, player) && !LockRules.canAdminBreak(lk, player)) {
            cancelSignBreak(event, lk, block);
            msg.send(player, "msg-user-remove-owned", r.getOwnerName(p));
            return;
        }

        released(lk, block);
        // Only the owner gets a confirmation; an admin removal passes silently.
        if (p != null && r.isOwner(p, player))
            msg.send(player, "msg-owner-remove");
    }

    /**
     * Cancels the break and rewrites the sign from the store on the next tick.
     */
    private static void cancelSignBreak(BlockBreakEvent event, Lockette lk,
            Block block) {
        event.setCancelled(true);
        // The state is read again inside the task and the rewrite is skipped if the block is no
        // longer a sign.
        lk.getScheduler().runTask(block.getLocation(), () -> {
            BlockState state = block.getState();
            if (state instanceof Sign)
                lk.getSignStore().update((Sign) state, true);
        });
    }

    private static void released(Lockette lk, Block sign) {
        lk.getSignStore().clear(sign);
        // Clears the entire owner cache, not just the entries for this sign.
        lk.getOwnerCache().clear();
    }

    private static void forgetSignsOn(Lockette lk, Block block, Protection p, Player player) {
        ProtectionFinder finder = lk.getFinder();
        for (Block sign : p.getSigns()) {
            // Only signs hanging on the broken block are released. Signs of the same protection
            // attached to other blocks stay stored.
            if (block.equals(finder.getAttachedBlock(sign))) {
                released(lk, sign);
                if (sign.equals(p.getPrivateSign()))
                    lk.getLogger().info(player.getName() + " has released a container.");
            }
        }
    }

    // ===== place =====

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (event instanceof LocketteBuildCheckEvent)
            return;// Our own probe, not a player placing anything.

        final Lockette lk = lk();
        Materials m = lk.getMaterials();
        Player player = event.getPlayer();
        Block placed = event.getBlockPlaced();
        Block against = event.getBlockAgainst();

        // Nothing may be placed against a Lockette sign.
        if (m.isWallSign(against) && lk.getSignTags().tagOf(against) != null) {
            event.setCancelled(true);
            return;
        }

        if (m.isWallSign(placed)) {
            LocketteConfig config = lk.getLocketteConfig();
            // Quick protection needs the config switch and the player's own preference. The
            // preference falls back to isQuickProtectDefault when the player has set none. The
            // debug reason says which of the two was off.
            boolean quick = config.isQuickProtect()
                    && lk.getQuickProtectPrefs()
                        .isOn(player.getUniqueId(), config.isQuickProtectDefault());
            if (!quick) {
                quickDebug(lk, player, placed, config.isQuickProtect()
                        ? "the player turned quick protect off"
                        : "enable-quick-protect is false");
                return;
            }

            quickProtect(event, lk, player, placed);
            return;
        }

        LockType type = m.getType(placed);
        // Apart from wall signs above, blocks that are not a lockable type are left alone.
        if (type == null)
            return;

        // Looks up the protection the newly placed block now falls under, so a chest set beside a
        // locked chest finds that lock.
        Protection p = lk.getFinder().find(placed);
        AccessResolver r = lk.getResolver();

        if (p != null && !r.isOwner(p, player)) {
            // Placing next to someone else's lock must not join or extend it.
            event.setCancelled(true);

            // The message depends on the kind of block. Doors and trapdoors report a conflict,
            // chests name the owner, and anything else gets a plain denial.
            if (type == LockType.DOOR || type == LockType.TRAPDOOR) {
                lk.getMessages().send(player, "msg-user-conflict-door");
            } else if (type == LockType.CHEST) {
                lk.getMessages().send(player, "msg-user-resize-owned", r.getOwnerName(p));
            } else {
                lk.getMessages().send(player, "msg-user-denied");
            }

            return;
        }

        // A hopper must not be placed above or below a container it does not own:
        // it could empty or fill it around the owner's back.
        if (type == LockType.HOPPER) {
            // Only the blocks directly above and directly below the new hopper are checked.
            for (BlockFace face : new BlockFace[] { BlockFace.UP, BlockFace.DOWN }) {
                Block b = placed.getRelative(face);
                if (m.isContainer(b)) {
                    Protection q = lk.getFinder().find(b);
                    // An unprotected container, or one this player owns, lets the hopper stay.
                    if (q != null && !r.isOwner(q, player)) {
                        event.setCancelled(true);
                        lk.getMessages().send(player, "msg-user-denied");
                        return;
                    }
                }
            }
        }

        // The chest help is shown only for an unprotected chest, and only when
        // PlayerState.firstChestHelp returns true.
        if (p == null && type == LockType.CHEST && PlayerState.firstChestHelp(player)) {
            lk.getMessages().send(player, "msg-help-chest");
        }
    }

    /**
     * Quick protection: turns a freshly placed wall sign into a private sign, or
     * into an extra-users sign when the player already owns the lock.
     */
    private void quickProtect(BlockPlaceEvent event, Lockette lk,
            Player player, Block sign) {
        // Each failed check below leaves the sign as plain text and writes only a debug line, with
        // no message to the player.
        Block attached = lk.getFinder().getAttachedBlock(sign);
        if (attached == null) {
            quickDebug(lk, player, sign, "the sign is not attached to a block");
            return;
        }

        LockType type = lk.getFinder().getTargetType(attached);
        if (type == null) {
            quickDebug(lk, player, sign, attached.getType() + " is nothing Lockette can lock");
            return;
        }

        SignTags tags = lk.getSignTags();
        // Looks up the lock on the attached block with the new sign passed as well.
        Protection locked = lk.getFinder().find(attached, sign);
        if (locked != null) {
            // A lock owned by someone else leaves the sign plain and tells the player nothing.
            if (!lk.getResolver().isOwner(locked, player)) {
                quickDebug(lk, player, sign,
                    "the " + type + " is locked by " + lk.getResolver().getOwnerName(locked));
                return;
            }

            // Already locked by this player: make the sign an extra-users sign.
            fillLater(
                lk,
                player,
                sign,
                new String[] { tags.getMoreUsersTag(), "", "", "" },
                null);
            lk.getMessages().send(player, "msg-owner-adduser");
            return;
        }

        // checkCreate returns null when creating is allowed, otherwise a reason that ends up in
        // the debug line.
        String deny = LockRules.checkCreate(lk, player, type, attached);
        if (deny != null) {
            quickDebug(lk, player, sign, "not allowed (" + deny + ")");
            return;
        }

        // A private sign gets the tag, the player's name and two blank lines, bound to the
        // player's UUID.
        fillLater(
            lk,
            player,
            sign,
            new String[] { tags.getPrivateTag(), player.getName(), "", "" },
            player.getUniqueId());

        lk.getLogger().info(player.getName() + " has protected a block or door.");
        lk.getMessages().send(player, "msg-owner-claim");
    }

    private static void quickDebug(Lockette lk, Player player, Block sign, String reason) {
        // Logs only when the "quick" debug key is enabled.
        if (Lockette.isDebugged("quick")) {
            lk.getLogger().info(
                "[quick] " + player.getName() + "'s sign at " + sign.getX() + "," + sign.getY()
                        + "," + sign.getZ() + " left plain: " + reason);
        }
    }

    /**
     * Fills a sign on the next tick.
     */
    private static void fillLater(Lockette lk, Player player, Block block,
            String[] lines, UUID owner) {
        // Writing text over the sign yields a SignChangeEvent, and we must not take
        // it for somebody editing the sign by hand.
        PlayerState.expectQuickEdit(player, block);

        // The state is read inside the task and nothing happens if the block stopped being a sign.
        // lines must hold at least four entries.
        lk.getScheduler().runTask(block.getLocation(), () -> {
            BlockState state = block.getState();
            if (!(state instanceof Sign))
                return;

            Sign sign = (Sign) state;
            for (int i = 0; i < 4; i++)
                sign.setLine(i, lines[i]);

            lk.getSignStore().update(sign, true);

            // bindLines gets a freshly read state rather than the one the lines were just written
            // to.
            state = block.getState();
            if (state instanceof Sign)
                lk.getResolver().bindLines((Sign) state, owner);

            lk.getOwnerCache().clear();
        });
    }

    // ===== pistons =====

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        ProtectionFinder finder = lk().getFinder();
        // One protected block among those being pushed cancels the whole push.
        for (Block b : event.getBlocks()) {
            if (finder.isProtected(b)) {
                event.setCancelled(true);
                return;
            }
        }

        // The block just beyond the pushed ones is checked too.
        Block end = event.getBlock()
            .getRelative(event.getDirection(), event.getBlocks().size() + 1);
        if (finder.isProtected(end))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        // A non-sticky piston pulls nothing back, so only sticky retractions are checked.
        if (!event.isSticky())
            return;

        ProtectionFinder finder = lk().getFinder();
        for (Block b : event.getBlocks()) {
            if (finder.isProtected(b)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    // ===== redstone =====

    @EventHandler(priority = EventPriority.LOW)
    public void onRedstone(BlockRedstoneEvent event) {
        final Lockette lk = lk();
        Block block = event.getBlock();
        LockType type = lk.getMaterials().getType(block);

        LocketteConfig config = lk.getLocketteConfig();
        // Only doors and trapdoors, and only when the config protects that kind.
        if ((type == LockType.DOOR && config.isProtectDoors())
                || (type == LockType.TRAPDOOR && config.isProtectTrapDoors())) {
            Protection p = lk.getFinder().find(block);
            // Protections open to everyone let redstone through.
            if (p != null && !lk.getResolver().isEveryone(p)) {
                // Hold the door at whatever it was doing by keeping the old power
                // level.
                event.setNewCurrent(event.getOldCurrent());
            }
        }
    }

    // ===== fire =====

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBurn(BlockBurnEvent event) {
        // Fire is stopped on any protected block, whoever owns it.
        if (lk().getFinder().isProtected(event.getBlock()))
            event.setCancelled(true);
    }
}
