/*
 * Lets an admin switch named debug keys on or off. With no further word it only reports the known
 * keys and which are on. With on or off alone it sets every key, and with a comma-separated list
 * it sets just those, reporting any it does not know. Tab completion offers on/off for the second
 * word and the keys for the third.
 */
package com.welvinia.lockette.command;

import com.welvinia.lockette.Lockette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * `/lockette debug` — switch the debug messages on and off, globally or one by one.
 */
final class Debug extends SubCommand {

    Debug(final Lockette plugin) {
        super(plugin);
    }

    @NotNull
    @Override
    String getName() {
        return "debug";
    }

    @Override
    String getPermission() {
        return "lockette.admin.debug";
    }

    @Override
    void execute(@NotNull final CommandSender sender, @NotNull final String[] args) {
        // args[0] is the word "debug" itself, so fewer than two words means no on/off was given
        // and the state is only reported.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.GOLD + "[Lockette] debug keys: " + Lockette.DEBUG_KEYS + ", on: "
                + Lockette.getDebugged());
            return;
        }
        final boolean on;
        if (args[1].equalsIgnoreCase("on")) {
            on = true;
        } else if (args[1].equalsIgnoreCase("off")) {
            on = false;
        } else {
            sender.sendMessage(ChatColor.RED + "[Lockette] /lockette debug [on|off] [key,key...]");
            return;
        }
        // Without a third word every known key is switched; "a,b" is split into the two keys "a"
        // and "b".
        final List<String> keys = (args.length < 3) ? Lockette.DEBUG_KEYS : Arrays.asList(args[2].split(","));
        for (final String key : keys) {
            // An unknown key is reported but does not stop the loop, so the known keys in the same
            // list are still set.
            if (Lockette.DEBUG_KEYS.contains(key)) {
                Lockette.setDebugged(key, on);
            } else {
                sender.sendMessage(ChatColor.RED + "[Lockette] unknown debug key: " + key);
            }
        }
        sender.sendMessage(ChatColor.GOLD + "[Lockette] debug on: " + Lockette.getDebugged());
    }

    @NotNull
    @Override
    List<String> tabComplete(@NotNull final CommandSender sender, @NotNull final String[] args) {
        final List<String> completions = new ArrayList<>();
        // args.length 2 means the player is typing the on/off word, and 3 means the key list;
        // other positions get no completions.
        if (args.length == 2) {
            StringUtil.copyPartialMatches(args[1], List.of("on", "off"), completions);
        } else if (args.length == 3) {
            StringUtil.copyPartialMatches(args[2], Lockette.DEBUG_KEYS, completions);
        }
        return completions;
    }

}
