/*
 * Answers `/lockette help` by passing the sender, player or console alike, to the help listing in
 * Messages; any further arguments are ignored.
 */
package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * `/lockette help` — the command list.
 */
final class Help extends SubCommand {

    Help(final Lockette plugin) {
        super(plugin);
    }

    @NotNull
    @Override
    String getName() {
        return "help";
    }

    @Override
    void execute(@NotNull final CommandSender sender, @NotNull final String[] args) {
        plugin.getMessages().sendHelp(sender);
    }

}
