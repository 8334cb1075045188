package com.welvinia.lockette.hook;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Player group membership. Two sources feed it:
 * <ul>
 * <li>the {@code lockette.group.<name>} permission node;</li>
 * <li>Vault's permission service, when Vault is installed and its provider
 * supports groups.</li>
 * </ul>
 *
 * Vault is only touched once it is known to be present, and any failure to use
 * it simply leaves the permission check in charge.
 */
public final class Groups {
    private static volatile boolean vaultChecked;
    private static volatile VaultGroups vault;

    private Groups() {
    }

    /**
     * True when the player is in the named group, by permission node first and
     * by the permissions service second.
     */
    public static boolean inGroup(@NotNull Player player, @NotNull String group) {
        // An empty name never matches, so the bare node "lockette.group." is never checked.
        if (group.isEmpty())
            return false;

        if (player.hasPermission("lockette.group." + group.toLowerCase()))
            return true;

        VaultGroups v = getVault();
        return v != null && v.inGroup(player, group);
    }

    private static VaultGroups getVault() {
        // vaultChecked is set only when Vault is missing, ready or throwing. When Vault is loaded
        // but has no group support yet, the lookup is tried again on the next check.
        if (!vaultChecked) {
            if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
                vaultChecked = true;
                return null;
            }

            try {
                VaultGroups v = new VaultGroups();
                if (v.isReady()) {
                    vault = v;
                    vaultChecked = true;
                }
            } catch (Throwable t) {
                // Vault is present but its API is not usable, so do not retry on
                // every membership check.
                vaultChecked = true;
            }
        }
        return vault;
    }

    /** Forgets the cached Vault lookup. */
    public static void reset() {
        // The next membership check looks Vault up again from scratch.
        vault = null;
        vaultChecked = false;
    }
}
