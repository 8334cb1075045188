/*
 * Reloads the configuration, logs it, and sends the reload message to the configured broadcast
 * target. It passes the player who ran the command, or null for a non-player sender.
 */
package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * /lockette reload - reloads the plugin configuration files and tells the
 * configured broadcast target that the configuration was reloaded.
 */
final class Reload extends SubCommand {

    Reload(final Lockette plugin) {
        super(plugin);
    }

    @Override
    @NotNull
    String getName() {
        return "reload";
    }

    @Override
    String getPermission() {
        return "lockette.admin.reload";
    }

    @Override
    void execute(@NotNull final CommandSender sender,
            @NotNull final String[] args) {

        final Lockette lk = plugin;
        lk.getLogger().info("Reloading plugin configuration files.");
        // The reload runs first, so the broadcast target read below comes from the new
        // configuration.
        lk.getLocketteConfig().reload();

        final Player player = sender instanceof Player ? (Player) sender : null;
        final String target = lk.getLocketteConfig().getBroadcastReloadTarget();

        lk.getMessages().send(player, target, "msg-admin-reload", null, null);

        // A non-player sender is passed as null above, so it is also sent the message directly.
        if (player == null) {
            lk.getMessages().send(sender, "msg-admin-reload");
        }
    }
}
