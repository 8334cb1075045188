// Stand-in for Vault's permission API, for this project: written from the plugin's calls, not Vault's code.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/** A permissions service with groups, offered by a permissions plugin through Vault. */
public abstract class Permission {
    public abstract boolean hasGroupSupport();

    public abstract boolean playerInGroup(Player player, String group);
}
