package com.welvinia.lockette;

import com.welvinia.lockette.hook.Groups;
import com.welvinia.lockette.protection.SignTags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the language strings, for sending to players and the console.
 */
public final class Messages {

    /** The English strings file, the fallback for missing strings. */
    public static final String DEFAULT_FILE = "strings-en.yml";
    /** The strings files bundled with the plugin. */
    public static final String[] BUNDLED = new String[]{ DEFAULT_FILE, "strings-da.yml", "strings-de.yml",
        "strings-es.yml", "strings-fr.yml", "strings-it.yml", "strings-nl.yml", "strings-no.yml", "strings-pl.yml",
        "strings-sl.yml", "strings-sv.yml", "strings-zh_cn.yml" };

    /** Prefix of everything Lockette prints. */
    private static final String PREFIX = "[Lockette] ";
    /** How many 'msg-help-command' lines the language files have - nine in all. */
    private static final int HELP_LINES = 9;

    /** The plugin, for the files folder and the configuration. */
    private final Lockette plugin;

    /** The strings currently in use. */
    private YamlConfiguration strings = new YamlConfiguration();

    Messages(@NotNull final Lockette plugin) {
        this.plugin = plugin;
    }

    /**
     * Save any bundled strings files that are missing from the files folder.
     */
    void saveBundled() {
        // Existing files are left alone so edits made on the server survive. Names with no bundled
        // resource are skipped, since saveResource throws for them.
        for (final String name : BUNDLED) {
            if ((! new File(plugin.getDataFolder(), name).exists()) && (plugin.getResource(name) != null)) {
                plugin.saveResource(name, false);
            }
        }
    }

    /**
     * Load the given strings file, with English as the fallback for untranslated strings.
     * 
     * @param fileName The file to load from the files folder; the bundled one is saved there first if missing.
     */
    void load(@NotNull final String fileName) {
        // English is the fallback for any string the translated file leaves out.
        final YamlConfiguration defaults = new YamlConfiguration();
        // English is read from the jar, not the files folder, so a changed or broken copy on disk
        // cannot remove the fallback. If the jar has none, the defaults stay empty and missing
        // keys read as null.
        try (InputStream in = plugin.getResource(DEFAULT_FILE)) {
            if (in != null) {
                defaults.loadFromString(decode(readAll(in), DEFAULT_FILE));
            }
        } catch (IOException | InvalidConfigurationException e) {
            // Logged rather than thrown: loading goes on with empty defaults.
            plugin.getLogger().log(Level.SEVERE, "The bundled " + DEFAULT_FILE + " is broken", e);
        }
        YamlConfiguration loaded = new YamlConfiguration();
        final File file = new File(plugin.getDataFolder(), fileName);
        // Save the bundled version if the file is missing from the files folder.
        if ((! file.exists()) && (plugin.getResource(fileName) != null)) {
            plugin.saveResource(fileName, false);
        }
        // Checked again because saveResource only ran if a bundled copy exists.
        if (file.exists()) {
            try {
                // The file may not be utf-8; decode() falls back to another charset.
                loaded.loadFromString(decode(Files.readAllBytes(file.toPath()), fileName));
            } catch (IOException | InvalidConfigurationException e) {
                // One mangled file must not take the plugin down with it - English will do until it is fixed.
                plugin.getLogger().warning("Could not load " + fileName + ": " + e.getMessage() + " - using English.");
                // A fresh config drops anything the failed load half-parsed.
                loaded = new YamlConfiguration();
            }
        } else {
            plugin.getLogger().warning(fileName + " was not found - using English.");
        }
        // The defaults are attached before the swap, so no lookup ever sees the translation
        // without its English fallback.
        loaded.setDefaults(defaults);
        strings = loaded;
        // Say which file the strings came from, with the language and author from inside it.
        final String language = loaded.getString("language");
        plugin.getLogger().info("Loaded strings file " + fileName
            + (((language == null) || language.isEmpty()) ? ""
                : " (" + language + " by " + loaded.getString("author") + ")"));
    }

    /**
     * Everything from a stream.
     */
    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[8192];
        int n;
        // read() returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The file as a string.
     * <p>
     * utf-8 is tried first. If the bytes are not valid utf-8, GBK is used for files whose name contains "zh",
     * and windows-1252 for the rest.
     */
    private static String decode(final byte[] bytes, final String fileName) {
        try {
            // REPORT makes invalid bytes throw instead of becoming replacement characters; that
            // exception is how a non-utf-8 file is detected.
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (final CharacterCodingException e) {
            // Lower-cased first, so "strings-ZH_CN.yml" also gets GBK; "zh" anywhere in the name
            // counts.
            final String fallback = fileName.toLowerCase().contains("zh") ? "GBK" : "windows-1252";
            // new String replaces bytes it cannot decode instead of throwing, so this branch
            // always returns.
            return new String(bytes, Charset.forName(fallback));
        }
    }

    /**
     * The sign tags in the current language, with English where one is missing.
     */
    @NotNull
    SignTags createTags() {
        return new SignTags(word("alternate-private-tag", "Private"), word("alternate-moreusers-tag", "More Users"),
            word("alternate-everyone-tag", "Everyone"), word("alternate-operators-tag", "Operators"),
            word("alternate-timer-tag", "Timer"));
    }

    /**
     * Values are trimmed. A blank translation yields def, not the English file's value, because
     * getString returns the blank itself. Def is also used when the key is missing from both
     * files.
     */
    private String word(final String key, final String def) {
        final String s = strings.getString(key);
        return ((s == null) || s.trim().isEmpty()) ? def : s.trim();
    }

    /**
     * A configured string, with nothing substituted - null if missing.
     */
    @Nullable
    public String get(@NotNull final String key) {
        // Falls back to the English file through the defaults set in load().
        return strings.getString(key);
    }

    /**
     * A message for the player, with @@@ replaced by the player's name.
     */
    public void send(@Nullable final Player player, @NotNull final String key) {
        send(player, null, key, null, null);
    }

    /**
     * A message for the player, with @@@ for the player's name and *** for the sub-message.
     */
    public void send(@Nullable final Player player, @NotNull final String key, @Nullable final String sub) {
        send(player, null, key, sub, null);
    }

    /**
     * Send a message to the player, or broadcast it.
     * The message may contain the following strings, which will be replaced:
     * ### will become the given num
     * @@@ will become the player's name
     * *** will become the given sub
     *
     * @param player The player who caused this message. May be null.
     * @param broadcast Who to broadcast this message to: a player name, the everyone or operators tag, or a
     * [group]. Null to tell only the player.
     * @param key The key into the messages to look up.
     * @param sub An optional sub-message.
     * @param num An optional number.
     */
    public void send(@Nullable final Player player, @Nullable final String broadcast, @NotNull final String key,
        @Nullable final String sub, @Nullable final String num) {
        final LocketteConfig config = plugin.getLocketteConfig();
        String color = "";
        boolean enabled = true;
        // The key prefix picks both the config switch and the color. Keys with any other prefix
        // are always enabled and uncolored.
        if (key.startsWith("msg-user-")) {
            enabled = config.isMsgUser();
            color = ChatColor.YELLOW.toString();
        } else if (key.startsWith("msg-owner-")) {
            enabled = config.isMsgOwner();
            color = ChatColor.GOLD.toString();
        } else if (key.startsWith("msg-admin-")) {
            enabled = config.isMsgAdmin();
            color = ChatColor.RED.toString();
        } else if (key.startsWith("msg-error-")) {
            enabled = config.isMsgError();
            color = ChatColor.RED.toString();
        } else if (key.startsWith("msg-help-")) {
            enabled = config.isMsgHelp();
            color = ChatColor.GOLD.toString();
        }
        if ((broadcast == null) && (! enabled)) {
            // Disabled message types are only sent when broadcast.
            return;
        }
        String message = get(key);
        // An empty string in the strings file silences that message.
        if ((message == null) || message.isEmpty()) {
            return;
        }
        // Codes are translated before substitution, so an '&' in sub, num or a player name stays
        // literal.
        message = ChatColor.translateAlternateColorCodes('&', message);
        if (sub != null) {
            // The type color is put back after sub, so a color inside sub doesn't run on. "Owner
            // ***!" with sub "Bob" in yellow becomes "Owner Bob§e!".
            message = message.replace("***", sub + color);
        }
        // sub is inserted first, so a "###" or "@@@" inside sub is replaced too.
        if (num != null) {
            message = message.replace("###", num);
        }
        if (player != null) {
            message = message.replace("@@@", player.getName());
        }
        // The color goes before the prefix so the whole line starts in the type's color.
        message = color + PREFIX + message;

        if (broadcast != null) {
            broadcast(broadcast, message);
            if ((player != null) && (! receives(player, broadcast))) {
                // The player who caused it is told even if the broadcast doesn't reach them.
                player.sendMessage(message);
            }
        } else {
            if (player != null) {
                player.sendMessage(message);
            }
        }
    }

    /**
     * A message for a player or for the console.
     */
    public void send(@NotNull final CommandSender sender, @NotNull final String key) {
        // Only players get the type switches and colors. The console gets the prefix and
        // translated codes whatever the switches say.
        if (sender instanceof Player) {
            send((Player)sender, key);
        } else {
            final String message = get(key);
            if ((message != null) && (! message.isEmpty())) {
                sender.sendMessage(PREFIX + ChatColor.translateAlternateColorCodes('&', message));
            }
        }
    }

    /**
     * Send to every online player the target covers.
     */
    private void broadcast(final String target, final String message) {
        // An empty target reaches no one.
        if (target.isEmpty()) {
            return;
        }
        for (final Player p : Bukkit.getOnlinePlayers()) {
            if (receives(p, target)) {
                p.sendMessage(message);
            }
        }
    }

    /**
     * Whether the target covers this player: everyone, operators, a [group] they are in, or their name.
     */
    private boolean receives(final Player p, final String target) {
        final SignTags tags = plugin.getSignTags();
        // The everyone and operators tags are tested before the bracket test, so if they are
        // bracketed they are never taken for a group name.
        if (tags.isEveryone(target)) {
            return true;
        } else if (tags.isOperators(target)) {
            return p.isOp();
        } else if (SignTags.isBracketed(target)) {
            // The brackets are stripped: "[builders]" asks about the group "builders".
            return Groups.inGroup(p, target.substring(1, target.length() - 1));
        }
        // Otherwise the target is a player name, compared case-insensitively.
        return target.equalsIgnoreCase(p.getName());
    }

    /**
     * The command list for `/lockette help`.
     */
    public void sendHelp(@NotNull final CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Lockette " + plugin.getDescription().getVersion() + " ===");
        // Keys msg-help-command1 to msg-help-command9; missing or empty lines are skipped. Unlike
        // send(), these have no prefix and ignore the msg-help switch.
        for (int i = 1; i <= HELP_LINES; i++) {
            final String line = get("msg-help-command" + i);
            if ((line != null) && (! line.isEmpty())) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
            }
        }
    }

}
