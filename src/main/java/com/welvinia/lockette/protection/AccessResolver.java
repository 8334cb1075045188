package com.welvinia.lockette.protection;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.hook.Groups;
import com.welvinia.lockette.store.LineRecord;
import com.welvinia.lockette.store.SignStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers the questions about who may use a protected thing. Along the way
 * the names on the signs are tied to player ids and kept up to date when a
 * player's name changes.
 */
public final class AccessResolver {

    private final Lockette plugin;

    public AccessResolver(@NotNull final Lockette plugin) {
        this.plugin = plugin;
    }

    /**
     * Null once the block is no longer a sign, for example broken or replaced. Every caller then
     * skips that block.
     */
    @Nullable
    private static Sign state(@NotNull final Block block) {
        final BlockState s = block.getState();
        return s instanceof Sign ? (Sign) s : null;
    }

    // OWNERSHIP AND USAGE ----------------------------------------------------

    /**
     * Is this player the one who locked it?
     */
    public boolean isOwner(@NotNull final Protection protection,
                           @NotNull final OfflinePlayer player) {
        return isOwnerOfSign(protection.getPrivateSign(), player);
    }

    public boolean isOwnerOfSign(@NotNull final Block privateSign,
                                 @NotNull final OfflinePlayer player) {
        final Sign sign = state(privateSign);
        return sign != null && matches(sign, 1, player);
    }

    /**
     * Is this player allowed to use it?
     */
    public boolean isUser(@NotNull final Protection protection,
                          @NotNull final OfflinePlayer player) {
        final SignTags tags = plugin.getSignTags();
        // Groups can only be checked for an online player. An offline player can still match by
        // name, by being op, or through an everyone tag.
        final Player online = player.getPlayer();
        for (final Block holder : protection.getSigns()) {
            final Sign sign = state(holder);
            if (sign == null) continue;
            for (int line = 1; line <= 3; line++) {
                final String text = SignTags.clean(sign.getLine(line));
                if (text.isEmpty()) continue;

                if (SignTags.isBracketed(text)) {
                    // A group, not a name.
                    if (tags.isEveryone(text)) return true;
                    // A timer tag never grants use. For any other tag, the brackets are stripped
                    // to get the group name.
                    if (tags.isOperators(text)) {
                        if (player.isOp()) return true;
                    } else if (!tags.isTimer(text)
                            && online != null
                            && Groups.inGroup(online, text.substring(1, text.length() - 1))) {
                        return true;
                    }
                    continue;
                }

                if (matches(sign, line, player)) return true;
            }
        }
        return false;
    }

    /** Is everyone allowed to use it? */
    public boolean isEveryone(@NotNull final Protection protection) {
        final SignTags tags = plugin.getSignTags();
        for (final Block holder : protection.getSigns()) {
            final Sign sign = state(holder);
            if (sign == null) continue;
            for (int line = 1; line <= 3; line++) {
                if (tags.isEveryone(sign.getLine(line))) return true;
            }
        }
        return false;
    }

    @NotNull
    public String getOwnerName(@NotNull final Protection protection) {
        final Sign sign = state(protection.getPrivateSign());
        // Empty, not null, when the sign is gone.
        return sign == null ? "" : SignTags.clean(sign.getLine(1));
    }

    /** The id of the player named on the owner line, or null when unknown. */
    @Nullable
    public UUID getOwner(@NotNull final Protection protection) {
        final Sign sign = state(protection.getPrivateSign());
        // No candidate is given. A name that is not saved, not a NAME:uuid line and not known to
        // the lookup gives null.
        return sign == null ? null : resolve(sign, 1, null);
    }

    /** Every name written on the protection, owner and users both. */
    @NotNull
    public List<String> getUserLines(@NotNull final Protection protection) {
        final List<String> lines = new ArrayList<>();
        for (final Block holder : protection.getSigns()) {
            final Sign sign = state(holder);
            if (sign == null) continue;
            for (int line = 1; line <= 3; line++) {
                final String text = SignTags.clean(sign.getLine(line));
                // The owner line is included, and bracketed tags are listed as written.
                if (!text.isEmpty()) lines.add(text);
            }
        }
        return lines;
    }

    // MATCHING ---------------------------------------------------------------

    /**
     * Is this the player on this line?
     *
     * <p>When it is and the player's name differs from the saved one, the
     * line is rewritten with the current name.
     */
    private boolean matches(final Sign sign, final int line, final OfflinePlayer player) {
        // Resolving first lets a line that was never tied be tied to this player.
        final UUID owner = resolve(sign, line, player);
        if (owner == null || !owner.equals(player.getUniqueId())) return false;

        // Names change; the saved copy may still hold the old one.
        final String current = player.getName();
        // Read after resolve, which may just have written this record.
        final LineRecord record = plugin.getSignStore().read(sign, line);
        // Names are compared ignoring case, so a change only in letter case does not rewrite the
        // sign.
        if (current != null && record != null
                && !current.equalsIgnoreCase(record.getName())) {
            sign.setLine(line, current);
            plugin.getSignStore().write(sign, line, new LineRecord(current, owner));
            plugin.getSignStore().update(sign, false);
        }
        return true;
    }

    /**
     * Which player does this line name?
     *
     * <p>The saved record is used while it still matches the text on the
     * sign. Otherwise the id is taken from a {@code NAME:uuid} line, looked
     * up by name, or taken from the candidate when the names match; a found
     * id is then saved for the line.
     */
    @Nullable
    private UUID resolve(final Sign sign, final int line, @Nullable final OfflinePlayer candidate) {
        final String text = SignTags.clean(sign.getLine(line));
        // Empty and bracketed lines never name a player, and nothing is saved for them.
        if (text.isEmpty() || SignTags.isBracketed(text)) return null;

        final SignStore store = plugin.getSignStore();
        final LineRecord record = store.read(sign, line);
        // A still-valid record answers without a lookup and without touching the sign.
        if (record != null && record.matches(text)) return record.getUuid();

        String name = text;
        UUID owner = null;
        final int sep = text.indexOf(':');
        // The check is sep > 0, so text that starts with a colon is not split. If the part after
        // the colon is not a UUID, the whole text, colon included, stays the name.
        if (sep > 0) {
            try {
                owner = UUID.fromString(text.substring(sep + 1).trim());
                name = text.substring(0, sep).trim();
            } catch (final IllegalArgumentException unknownLine) {
                // Not a NAME:uuid line; the whole text is the name.
            }
        }
        if (owner == null) owner = plugin.getPlayerLookup().find(name);
        // The candidate only counts when the lookup knows nobody by that name.
        if (owner == null && candidate != null && candidate.getName() != null
                && namesMatch(name, candidate.getName())) {
            owner = candidate.getUniqueId();
        }
        // Nobody known by that name: leave the sign alone.
        if (owner == null) return null;

        if (Lockette.isDebugged("resolve")) {
            plugin.getLogger().info("Line " + line + " of the sign at "
                    + sign.getLocation() + " is now tied to "
                    + owner + " (" + name + ")");
        }

        // For a NAME:uuid line, the sign is rewritten to show just the name, for example "Steve:"
        // followed by an id becomes "Steve".
        if (!name.equals(text)) sign.setLine(line, name);
        store.write(sign, line, new LineRecord(name, owner));
        plugin.getSignStore().update(sign, false);
        return owner;
    }

    /**
     * Does the name written on the sign stand for this player's name?
     *
     * <p>Besides an exact match, a written name of 15 characters matches any
     * longer name that begins with it.
     */
    private static boolean namesMatch(@NotNull final String written, @NotNull final String name) {
        if (written.equalsIgnoreCase(name)) return true;
        // For example, the written name "abcdefghijklmno" (15 characters) matches
        // "abcdefghijklmnopq". A written name of 14 characters never matches a longer name.
        return written.length() == 15 && name.length() > 15
                && name.toLowerCase().startsWith(written.toLowerCase());
    }

    // PLAYERS JOINING --------------------------------------------------------

    /**
     * Ties every name line of the sign that can be resolved to its player.
     *
     * @return the number of lines that are tied
     */
    public int bindUnbound(@NotNull final Sign sign) {
        int tied = 0;
        for (int line = 1; line <= 3; line++) {
            // Lines that were already tied count too, since resolve returns their saved id.
            if (resolve(sign, line, null) != null) tied++;
        }
        return tied;
    }

    /**
     * Saves the player id for every name line of the sign, clearing the
     * record of lines that name nobody known.
     *
     * <p>{@code owner}, when given, is used for line {@code 1} instead of a
     * lookup by name.
     */
    public void bindLines(@NotNull final Sign sign, @Nullable final UUID owner) {
        final SignStore s = plugin.getSignStore();
        for (int line = 1; line <= 3; line++) {
            final String text = SignTags.clean(sign.getLine(line));
            UUID tie = null;
            if (!text.isEmpty() && !SignTags.isBracketed(text)) {
                tie = line == 1 && owner != null ? owner : plugin.getPlayerLookup().find(text);
            }
            s.write(sign, line, tie == null ? null : new LineRecord(text, tie));
        }
        plugin.getSignStore().update(sign, false);
    }

}
