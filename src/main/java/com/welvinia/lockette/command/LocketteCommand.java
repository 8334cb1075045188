/*
 * Routes every /lockette call and its tab completion to one of eight sub-commands, chosen by
 * asking each in turn whether it matches the arguments. The constructor fixes that order, and find
 * returns the first match, so a sub-command earlier in the list wins any arguments that two of
 * them accept. onCommand falls back to the help text when nothing matches and checks permission
 * before execute. onTabComplete lists the permitted sub-command names for the first word and
 * otherwise defers to the matching sub-command.
 */
package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `/lockette` — hands each call to the sub-command that matches its arguments.
 */
public final class LocketteCommand implements CommandExecutor, TabCompleter {

    private final Lockette plugin;

    /** The sub-commands, in the order they are tried. */
    private final List<SubCommand> commands;

    public LocketteCommand(final Lockette plugin) {
        this.plugin = plugin;
        // Arrays.asList gives a fixed-size list. Its order is both the matching priority and the
        // order of names offered in tab completion; a player without the admin commands sees help,
        // edit, fix, info, quick, version.
        this.commands = Arrays.asList(new Help(plugin), new Edit(plugin), new Fix(plugin), new Info(plugin),
            new Quick(plugin), new Reload(plugin), new Version(plugin), new Debug(plugin));
    }

    /**
     * The first sub-command that matches the arguments, or null.
     */
    @Nullable
    private SubCommand find(@NotNull final String[] args) {
        for (final SubCommand command : commands) {
            if (command.matches(args)) {
                return command;
            }
        }
        // A null result sends onCommand to the help and makes onTabComplete offer nothing.
        return null;
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command command,
        @NotNull final String label, @NotNull final String[] args) {
        // A bare /lockette, or a word no sub-command takes, gets the help.
        final SubCommand sub = (args.length == 0) ? null : find(args);
        if (sub == null) {
            plugin.getMessages().sendHelp(sender);
        } else if (! sub.canPerform(sender)) {
            plugin.getMessages().send(sender, "msg-error-permission");
        } else {
            sub.execute(sender, args);
        }
        // Always true, so the server never prints the command's own usage line; every branch above
        // has already sent its own message.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull final CommandSender sender, @NotNull final Command command,
        @NotNull final String alias, @NotNull final String[] args) {
        final List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // The names of the sub-commands this sender may perform.
            final List<String> names = new ArrayList<>();
            for (final SubCommand sub : commands) {
                if (sub.canPerform(sender)) {
                    names.add(sub.getName());
                }
            }
            // copyPartialMatches keeps, in list order, the names that start with the typed prefix,
            // ignoring case; "d" from the console gives debug alone.
            StringUtil.copyPartialMatches(args[0], names, completions);
            return completions;
        }
        final SubCommand sub = find(args);
        // A sub-command the sender may not perform completes nothing, so its arguments stay hidden
        // as well.
        return ((sub == null) || (! sub.canPerform(sender))) ? completions : sub.tabComplete(sender, args);
    }

}
