package com.welvinia.lockette.hook;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Kept apart from {@link Groups} so that Vault's classes are only resolved
 * when this class is actually used.
 */
final class VaultGroups {
    private final Permission permission;

    VaultGroups() {
        RegisteredServiceProvider<Permission> rsp =
                Bukkit.getServicesManager().getRegistration(Permission.class);
        // With no registered provider, permission stays null and isReady reports false.
        this.permission = rsp == null ? null : rsp.getProvider();
    }

    boolean isReady() {
        return permission != null && permission.hasGroupSupport();
    }

    /** True when the player is in the group, per whatever backs Vault. */
    boolean inGroup(Player player, String group) {
        // Any failure inside the provider counts as not a member.
        try {
            return permission.playerInGroup(player, group);
        } catch (Throwable t) {
            return false;
        }
    }
}
