package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.protection.SignTags;
import com.welvinia.lockette.store.LineRecord;

import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * `/lockette info` — what a protection sign stores for each of its lines: the name on
 * the line and the UUID stored for it, if any.
 */
final class Info extends SubCommand {

    /** How far to look for the sign, in blocks. */
    private static final int RANGE = 10;

    Info(final Lockette plugin) {
        super(plugin);
    }

    @NotNull
    @Override
    String getName() {
        return "info";
    }

    @Override
    String getPermission() {
        return "lockette.info";
    }

    @Override
    void execute(@NotNull final CommandSender sender, @NotNull final String[] args) {
        if (! (sender instanceof Player)) {
            sender.sendMessage("[Lockette] Only players can use this command.");
            return;
        }
        final Player player = (Player)sender;
        final Lockette lk = plugin;
        // A null set makes only air see-through, so the look stops at the first solid block.
        final Block block = player.getTargetBlock((Set<Material>)null, RANGE);
        final BlockState state = (block == null) ? null : block.getState();
        // Anything but a tagged sign gets the same hint, including the air at the end of the
        // range.
        final SignTags.Tag tag = (state instanceof Sign) ? lk.getSignTags().tagOf((Sign)state) : null;
        if (tag == null) {
            player.sendMessage(ChatColor.RED + "[Lockette] Look at a [Private] or [More Users] sign (within "
                + RANGE + " blocks).");
            return;
        }
        final Sign sign = (Sign)state;
        player.sendMessage(ChatColor.GOLD + "=== Lockette sign at " + block.getWorld().getName() + " "
            + block.getX() + ", " + block.getY() + ", " + block.getZ() + " ===");
        // The tag line, with what the lines below it mean for this kind of sign.
        player.sendMessage(ChatColor.GRAY + "Line 1: " + ChatColor.WHITE + ChatColor.stripColor(sign.getLine(0))
            + ChatColor.GRAY + " (" + ((tag == SignTags.Tag.PRIVATE) ? "owner on line 2" : "more users") + ")");
        for (int i = 1; i <= 3; i++) {
            final String text = SignTags.clean(sign.getLine(i));
            final String label = ChatColor.GRAY + "Line " + (i + 1) + ": " + ChatColor.WHITE
                + (text.isEmpty() ? "-" : text);
            // Blank and bracketed lines never have a record read.
            if (text.isEmpty() || SignTags.isBracketed(text)) {
                player.sendMessage(label);
                continue;
            }
            final LineRecord record = lk.getSignStore().read(sign, i);
            if (record == null) {
                player.sendMessage(label + ChatColor.YELLOW + "  no UUID stored");
            } else if (record.matches(text)) {
                player.sendMessage(label + ChatColor.GREEN + "  " + record.getUuid());
            } else {
                // The stored record is for another name than the line shows, so it is not used.
                player.sendMessage(label + ChatColor.RED + "  " + record.getUuid() + " (stored for "
                    + record.getName() + ", not used: the line was changed)");
            }
        }
        player.sendMessage(ChatColor.GRAY + "Stored " + lk.getSignStore().getDescription() + ".");
    }

}
