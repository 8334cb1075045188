package com.welvinia.lockette.protection;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Asks other plugins whether a player is allowed to build at a block.
 *
 * <p>The question is asked by raising a build event; a plugin that cancels
 * it or denies building says no. If the event cannot be raised on this
 * server version, the check is turned off and always allows.
 */
public final class BuildCheck {

    /**
     * Shared by every caller, and once set it stays set. After one LinkageError no build event is
     * raised again and every check allows.
     */
    private static volatile boolean broken;

    private BuildCheck() {}

    public static boolean canBuild(@NotNull final Plugin plugin,
                                   @NotNull final Player player,
                                   @NotNull final Block block) {
        if (broken) return true;
        try {
            final LocketteBuildCheckEvent event = new LocketteBuildCheckEvent(block, player);
            Bukkit.getPluginManager().callEvent(event);
            // Refused when another plugin cancels the event or marks it as not buildable.
            return !event.isCancelled() && event.canBuild();
        } catch (final LinkageError versionMismatch) {
            broken = true;
            plugin.getLogger().log(Level.WARNING,
                    "The build permission check does not work on this server "
                            + "version, and is turned off.",
                    versionMismatch);
            return true;
        }
    }

}
