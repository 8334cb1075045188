package com.welvinia.lockette;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Everything Lockette remembers about a player, for as long as the server is up.
 *
 * The sign a player last clicked, when Lockette last told this player about a sign, whether the chest help was
 * shown, and which signs are expected to be edited. Nothing of this is saved.
 */
public final class PlayerState {

    /** How long two notices about the same sign are apart to a player. */
    private static final long NOTICE_MILLIS = 5000;

    /** The sign a player last clicked, by player. Used by the `/lockette` commands that act on a sign. */
    private static final Map<UUID, Location> SELECTED = new ConcurrentHashMap<>();

    /** Which sign Lockette last told a player about, and when. */
    private static final class Notice {
        final Location location;
        final long time;

        Notice(final Location location, final long time) {
            this.location = location;
            this.time = time;
        }

    }

    /** The sign Lockette last talked to each player about. */
    private static final Map<UUID, Notice> NOTICES = new ConcurrentHashMap<>();
    /** Players who have already been shown the chest help. */
    private static final Set<UUID> CHEST_HELP = ConcurrentHashMap.newKeySet();

    /** How long an expected quick edit stays valid. */
    private static final long QUICK_EDIT_MILLIS = 5 * 60 * 1000L;

    /** The expected quick edits, by sign location. */
    private static final Map<Location, QuickEdit> QUICK_EDITS = new ConcurrentHashMap<>();

    /** Who expects to edit a sign, and since when. */
    private static final class QuickEdit {
        final UUID player;
        final long time;

        QuickEdit(final UUID player, final long time) {
            this.player = player;
            this.time = time;
        }

    }

    private PlayerState() {
    }

    /**
     * Remember this sign as the player's current selection.
     *
     * @return Whether the selection changed.
     */
    public static boolean select(@NotNull final Player player, @NotNull final Block sign) {
        // put returns the previous location; a first selection (null) counts as a change.
        final Location old = SELECTED.put(player.getUniqueId(), sign.getLocation());
        return ! sign.getLocation().equals(old);
    }

    /**
     * The sign the player last clicked.
     *
     * @return The block, or null if nothing was clicked (or its world has been unloaded).
     */
    @Nullable
    public static Block getSelected(@NotNull final Player player) {
        final Location loc = SELECTED.get(player.getUniqueId());
        return ((loc == null) || (loc.getWorld() == null)) ? null : loc.getBlock();
    }

    /**
     * Whether it is time to tell this player about this sign again.
     *
     * @return True, unless the same sign was talked about in the last few seconds.
     */
    public static boolean shouldNotify(@NotNull final Player player, @NotNull final Block block) {
        final long now = System.currentTimeMillis();
        final Location loc = block.getLocation();
        final Notice old = NOTICES.get(player.getUniqueId());
        // Only one notice is kept per player, so another sign resets it: switching between two
        // signs notifies every time.
        if ((old != null) && old.location.equals(loc) && ((now - old.time) < NOTICE_MILLIS)) {
            return false;
        }
        // The time is only refreshed when a notice is given, so suppressed clicks don't stretch
        // the quiet time. A player clicking every second is told at 0 s, 5 s, 10 s and so on.
        NOTICES.put(player.getUniqueId(), new Notice(loc, now));
        return true;
    }

    /**
     * Whether the player has not been shown the chest help yet; marks it as shown.
     */
    public static boolean firstChestHelp(@NotNull final Player player) {
        // Set.add is false when the player is already present, so this is true once per player
        // until forget().
        return CHEST_HELP.add(player.getUniqueId());
    }

    /**
     * Expect the player to edit this sign next. Expired expectations are dropped.
     */
    public static void expectQuickEdit(@NotNull final Player player, @NotNull final Block sign) {
        final long now = System.currentTimeMillis();
        // Expired entries are only pruned here. A sign holds one expectation, and the newest
        // player replaces the old one.
        QUICK_EDITS.values().removeIf(edit -> (now - edit.time) > QUICK_EDIT_MILLIS);
        QUICK_EDITS.put(sign.getLocation(), new QuickEdit(player.getUniqueId(), now));
    }

    /**
     * Take the expected edit for this sign.
     *
     * @return Whether it was expected from this player and is still fresh.
     */
    public static boolean takeQuickEdit(@NotNull final Player player, @NotNull final Block sign) {
        // Removed before the checks, so the expectation is used up even when it belongs to another
        // player or has expired. Exactly 300000 ms (5 minutes) still counts as fresh.
        final QuickEdit edit = QUICK_EDITS.remove(sign.getLocation());
        return (edit != null) && edit.player.equals(player.getUniqueId())
            && ((System.currentTimeMillis() - edit.time) <= QUICK_EDIT_MILLIS);
    }

    /**
     * Forget everything about this player - for when they leave.
     */
    public static void forget(@NotNull final Player player) {
        // Quick edits are keyed by sign, not player, so they stay until they expire or are taken.
        SELECTED.remove(player.getUniqueId());
        NOTICES.remove(player.getUniqueId());
        CHEST_HELP.remove(player.getUniqueId());
    }

}
