/*
 * Lets a player switch their own quick-protect preference, stored under their UUID, and reports
 * the new state with a configured message. Non-player senders are refused. Nothing changes while
 * quick-protect is off in the configuration. A second argument of on or off sets the state
 * directly, and anything else flips the current state.
 */
package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.LocketteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * /lockette quick [on|off] - per-player toggle for quick-protect.
 * Only available when quick-protect is enabled in the configuration.
 */
final class Quick extends SubCommand {

    Quick(final Lockette plugin) {
        super(plugin);
    }

    @Override
    @NotNull
    String getName() {
        return "quick";
    }

    @Override
    String getPermission() {
        return "lockette.quick";
    }

    @Override
    void execute(@NotNull final CommandSender sender,
            @NotNull String[] args) {

        if (! (sender instanceof Player)) {
            sender.sendMessage("[Lockette] Only players can use this command.");
            return;
        }

        final Player player = (Player) sender;
        final Lockette lk = plugin;
        final LocketteConfig config = lk.getLocketteConfig();

        // This check comes before any preference is read or written, so a disabled feature leaves
        // stored preferences untouched.
        if (! config.isQuickProtect()) {
            lk.getMessages().send(player, "msg-quick-disabled");
            return;
        }

        final boolean on;
        if (args.length >= 2 && args[1].equalsIgnoreCase("on")) {
            on = true;
        }
        else
            if (args.length >= 2 && args[1].equalsIgnoreCase("off")) {
                on = false;
            }
            else {
                // With no on or off argument the current state is inverted, and the configured
                // default is passed as the fallback value. For example, args {"quick"} and
                // {"quick","maybe"} both toggle.
                on = ! lk.getQuickProtectPrefs().isOn(player.getUniqueId(),
                        config.isQuickProtectDefault());
            }

        lk.getQuickProtectPrefs().set(player.getUniqueId(), on);
        lk.getMessages().send(player, on ? "msg-quick-on" : "msg-quick-off");
    }

    @Override
    @NotNull
    List<String> tabComplete(@NotNull final CommandSender sender,
            @NotNull final String[] args) {

        final List<String> completions = new ArrayList<>();
        // Only the word after the sub-command name is completed, with a case-insensitive prefix
        // match. Typing "o" offers on and off, and "of" offers only off.
        if (args.length == 2) {
            StringUtil.copyPartialMatches(args[1], Arrays.asList("on", "off"),
                    completions);
        }
        return completions;
    }
}
