package com.welvinia.lockette.protection;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.LocketteConfig;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rules on making protections and on what admins may do with them:
 *
 * <ul>
 *   <li>the player has the permission for this sort of protection, when
 *       permissions are used;</li>
 *   <li>other plugins let the player build there, when that is checked.</li>
 * </ul>
 */
public final class LockRules {

    public static final String ZONE_OWNER = "another plugin";

    private LockRules() {}

    /**
     * Can the player make a protection of this sort here?
     *
     * @return the message that explains the refusal, or null when it is
     *         allowed
     */
    @Nullable
    public static String checkCreate(@NotNull final Lockette plugin,
                                     @NotNull final Player player,
                                     @NotNull final LockType type,
                                     @NotNull final Block block) {
        final LocketteConfig config = plugin.getLocketteConfig();
        // The permission is checked before the build check, so no build event is raised for a
        // player who lacks it. The results are message keys, not message texts.
        if (config.isUsePermissions()
                && !player.hasPermission(type.getUserPermission())) {
            return "msg-error-permission";
        }
        if (config.isBuildCheck()
                && !BuildCheck.canBuild(plugin, player, block)) {
            return "msg-error-zone";
        }
        return null;
    }

    /** Is admin breaking switched on and does the player have its permission? */
    public static boolean canAdminBreak(@NotNull final Lockette plugin,
                                        @NotNull final Player player) {
        // Both the config switch and the permission are needed. With the switch off, even a player
        // holding the permission is refused.
        return plugin.getLocketteConfig().isAdminBreak()
                && player.hasPermission("lockette.admin.break");
    }

    /** Is admin bypass switched on and does the player have its permission? */
    public static boolean canAdminBypass(@NotNull final Lockette plugin,
                                         @NotNull final Player player) {
        // Same rule as admin breaking: switch and permission both.
        return plugin.getLocketteConfig().isAdminBypass()
                && player.hasPermission("lockette.admin.bypass");
    }

    /** Is admin snooping switched on and does the player have its permission? */
    public static boolean canAdminSnoop(@NotNull final Lockette plugin,
                                        @NotNull final Player player) {
        // Same rule as admin breaking: switch and permission both.
        return plugin.getLocketteConfig().isAdminSnoop()
                && player.hasPermission("lockette.admin.snoop");
    }

}
