package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single sub-command of the plugin's command.
 */
abstract class SubCommand {

    protected final Lockette plugin;

    SubCommand(final Lockette plugin) {
        this.plugin = plugin;
    }

    /**
     * The name used for command matching.
     */
    @NotNull
    abstract String getName();

    /**
     * The permission required, or null if none is required.
     */
    @Nullable
    String getPermission() {
        return null;
    }

    /**
     * Whether the given sub-command arguments match this command.
     */
    boolean matches(@NotNull String[] args) {
        // Only the first argument is compared, ignoring case. args must hold at least one element,
        // or this throws ArrayIndexOutOfBoundsException.
        return args[0].equalsIgnoreCase(getName());
    }

    /**
     * Whether the sender is allowed to perform this command.
     */
    final boolean canPerform(
            @NotNull final CommandSender sender) {
        final String perm = getPermission();
        // A null permission lets every sender, console included, perform the command.
        return perm == null || sender.hasPermission(perm);
    }

    /**
     * Execute the command. The args contain at least the sub-command
     * (matched with {@link #matches(String[])}).
     */
    abstract void execute(@NotNull CommandSender sender,
            @NotNull String[] args);

    /**
     * Tab-completions for the arguments.
     * The default is no completions.
     */
    @NotNull
    List<String> tabComplete(
            @NotNull final CommandSender sender,
            @NotNull final String[] args) {

        // Collections.emptyList() cannot be modified. A subclass that adds completions builds its
        // own list, as Quick does.
        return Collections.emptyList();
    }
}
