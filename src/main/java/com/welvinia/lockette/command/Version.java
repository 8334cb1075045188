package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * /lockette version - tells the sender the version of Lockette loaded,
 * and the name of the block access implementation in use.
 */
final class Version extends SubCommand {

    Version(final Lockette plugin) {
        super(plugin);
    }

    @Override
    @NotNull
    String getName() {
        return "version";
    }

    @Override
    void execute(@NotNull final CommandSender sender,
            @NotNull final String[] args) {

        // The implementation name shows which server-version path, legacy or modern, was loaded.
        sender.sendMessage(ChatColor.RED + "Lockette version " +
                plugin.getDescription().getVersion() +
                " loaded. (" + plugin.getBlockAccess().getName() + ")");
    }
}
