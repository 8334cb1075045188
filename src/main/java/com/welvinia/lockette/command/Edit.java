/*
 * Rewrites one line of the sign the player last clicked, which PlayerState records as the
 * selection. It is reached as "/lockette edit 3 text" or, through matches, as "/lockette 3 text".
 * The player must own the sign: for a private sign that is checked on the sign itself, and for a
 * more-users sign through the protection of the block it hangs on. Outside debug mode the tag line
 * cannot change, and a private sign's owner line may only name the player. The new text goes on
 * the sign, a name-to-UUID record is stored for the line, and the owner cache is cleared.
 */
package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.LocketteConfig;
import com.welvinia.lockette.PlayerState;
import com.welvinia.lockette.protection.AccessResolver;
import com.welvinia.lockette.protection.Protection;
import com.welvinia.lockette.protection.SignTags;
import com.welvinia.lockette.store.LineRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * `/lockette edit` — rewrite a line of the private sign the player has clicked on.
 */
final class Edit extends SubCommand {

    private static final List<String> LINES = Arrays.asList("2", "3", "4");

    Edit(final Lockette plugin) {
        super(plugin);
    }

    @NotNull
    @Override
    String getName() {
        return "edit";
    }

    /**
     * The bare line numbers 1-4 the command line understands.
     */
    private static boolean isLineNumber(final String s) {
        // Only a single character from '1' to '4' passes, so "10", "05" and "" are all rejected.
        return (s != null) && (s.length() == 1) && (s.charAt(0) >= '1') && (s.charAt(0) <= '4');
    }

    @Override
    boolean matches(@NotNull final String[] args) {
        // A bare line number in first place also selects this command, so "/lockette 2 name" works
        // without the word edit.
        return isLineNumber(args[0]) || super.matches(args);
    }

    @NotNull
    @Override
    List<String> tabComplete(@NotNull final CommandSender sender, @NotNull final String[] args) {
        final List<String> completions = new ArrayList<>();
        // Completion is offered only after the word edit; when a bare number comes first, nothing
        // is suggested.
        if ((args.length == 2) && args[0].equalsIgnoreCase(getName())) {
            StringUtil.copyPartialMatches(args[1], LINES, completions);
        }
        return completions;
    }

    @Override
    void execute(@NotNull final CommandSender sender, @NotNull final String[] args) {
        if (! (sender instanceof Player)) {
            sender.sendMessage("[Lockette] Only players can use this command.");
            return;
        }
        // Drops the word edit so that a[0] is the line number either way: ["edit","3","x","y"] and
        // ["3","x","y"] both become ["3","x","y"].
        final String[] a = args[0].equalsIgnoreCase(getName()) ? Arrays.copyOfRange(args, 1, args.length) : args;
        final Lockette lk = plugin;
        if ((a.length < 1) || (! isLineNumber(a[0]))) {
            lk.getMessages().send((Player)sender, "msg-help-command1");
            return;
        }
        // The remaining words are joined with single spaces; with none, the text is empty and the
        // line is blanked.
        final StringBuilder text = new StringBuilder();
        for (int i = 1; i < a.length; i++) {
            if (i > 1) {
                text.append(' ');
            }
            text.append(a[i]);
        }
        // The player counts lines from 1 but Sign.setLine counts from 0, so "2" becomes index 1.
        edit(lk, (Player)sender, Integer.parseInt(a[0]) - 1, text.toString());
    }

    private void edit(final Lockette lk, final Player player, final int line,
        final String text) {
        final LocketteConfig config = lk.getLocketteConfig();
        final Block block = PlayerState.getSelected(player);
        // Only a selected wall sign is read; anything else leaves state null, which makes the tag
        // null and ends in the error message.
        BlockState state = ((block != null) && lk.getMaterials().isWallSign(block)) ? block.getState() : null;
        final SignTags.Tag tag = (state instanceof Sign) ? lk.getSignTags().tagOf((Sign)state) : null;
        if (tag == null) {
            lk.getMessages().send(player, "msg-error-edit");
            return;
        }
        // A private sign is checked against its own owner; a more-users sign against the protection of the
        // block it is attached to.
        final boolean privateSign = tag == SignTags.Tag.PRIVATE;
        final AccessResolver r = lk.getResolver();
        final boolean owner;
        if (privateSign) {
            owner = r.isOwnerOfSign(block, player);
        } else {
            final Block attached = lk.getFinder().getAttachedBlock(block);
            final Protection p = (attached == null) ? null : lk.getFinder().find(attached);
            owner = (p != null) && r.isOwner(p, player);
        }
        // In debug mode the ownership check is skipped, and so are the line rules below.
        if (! (owner || config.isDebugMode())) {
            lk.getMessages().send(player, "msg-error-edit");
            return;
        }
        // With colors off, color codes are stripped from the text.
        final String value = config.isColorTags() ? ChatColor.translateAlternateColorCodes('&', text)
            : text.replaceAll("&([0-9A-Fa-fK-Ok-oRr])", "");
        // The cleaned text is used for the name checks and the stored record, while the raw value
        // is what goes on the sign.
        final String clean = SignTags.clean(value);
        if (! config.isDebugMode()) {
            if (line == 0) {
                // Cannot change the tag
                return;
            }
            // Index 1 of a private sign is the owner line; the cleaned text must equal the
            // player's own name, ignoring case.
            if ((line == 1) && privateSign && (! clean.equalsIgnoreCase(player.getName()))) {
                // Cannot assign private sign ownership to another player
                return;
            }
        }
        // The block is read again and the edit is dropped silently if it is no longer a sign.
        state = block.getState();
        if (! (state instanceof Sign)) {
            return;
        }
        final Sign sign = (Sign)state;
        sign.setLine(line, value);
        if (line >= 1) {
            // Store the UUID for a player name; an owner naming themself on line 2 gets their own UUID.
            UUID uuid = null;
            // Empty lines and bracketed entries such as [group] get no UUID, so write receives
            // null for them.
            if ((! clean.isEmpty()) && (! SignTags.isBracketed(clean))) {
                // An owner naming themself gets their own UUID with no lookup; any other name goes
                // through the player lookup, and if that returns null, no record is written.
                uuid = (line == 1) && privateSign && clean.equalsIgnoreCase(player.getName()) ? player.getUniqueId()
                    : lk.getPlayerLookup().find(clean);
            }
            lk.getSignStore().write(sign, line, (uuid == null) ? null : new LineRecord(clean, uuid));
        }
        lk.getSignStore().update(sign, false);
        // The owner cache is cleared after every successful edit.
        lk.getOwnerCache().clear();
        lk.getMessages().send(player, "msg-owner-edit");
    }

}
