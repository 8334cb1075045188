/*
 * Opens or closes the door or trapdoor the player is looking at, within 10 blocks, but only when
 * protection for that kind of block is on in the configuration and the player owns the protection
 * found on it. Each failure gets the same error message.
 */
package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.LocketteConfig;
import com.welvinia.lockette.protection.LockType;
import com.welvinia.lockette.protection.Protection;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * `/lockette fix` — open or close, for their owner, the door or trapdoor under the
 * cursor.
 */
final class Fix extends SubCommand {

    Fix(final Lockette plugin) {
        super(plugin);
    }

    @NotNull
    @Override
    String getName() {
        return "fix";
    }

    @Override
    void execute(@NotNull final CommandSender sender, @NotNull final String[] args) {
        if (! (sender instanceof Player)) {
            sender.sendMessage("[Lockette] Only players can use this command.");
            return;
        }
        final Player player = (Player)sender;
        final Lockette lk = plugin;
        final LocketteConfig config = lk.getLocketteConfig();
        // A null set makes only air count as see-through, so the first solid block within 10
        // blocks is the target.
        final Block block = player.getTargetBlock((Set<Material>)null, 10);
        final LockType type = (block == null) ? null : lk.getMaterials().getType(block);
        // A door whose protection kind is switched off is treated like any other block: no
        // protection is looked up and the error is sent.
        final boolean door = ((type == LockType.DOOR) && config.isProtectDoors())
            || ((type == LockType.TRAPDOOR) && config.isProtectTrapDoors());
        final Protection p = door ? lk.getFinder().find(block) : null;
        if ((p == null) || (! lk.getResolver().isOwner(p, player))) {
            lk.getMessages().send(player, "msg-error-fix");
            return;
        }
        // Inverts the current state, so a closed door opens and plays the opening sound, and an
        // open one closes.
        final boolean open = ! lk.getBlockAccess().isOpen(block);
        lk.getBlockAccess().setOpen(block, open);
        lk.getBlockAccess().playToggleSound(block, open);
    }

}
