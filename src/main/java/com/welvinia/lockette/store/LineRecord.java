package com.welvinia.lockette.store;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a sign line knows about one of its owners: the name it shows and
 * the UUID of the player behind it.
 */
public final class LineRecord {
    private final String name;
    private final UUID uuid;

    public LineRecord(@NotNull final String name, @NotNull final UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public UUID getUuid() {
        return this.uuid;
    }

    /**
     * Does this record belong to a line showing the given text? Names
     * longer than fifteen characters are shown cut to fifteen, so such a
     * prefix counts as the same name.
     */
    public boolean matches(@NotNull final String shown) {
        // Colour codes, surrounding spaces and case are ignored. For example, a record named
        // "SomeVeryLongName1" (17 characters) matches a line showing "SomeVeryLongNam" (15).
        final String text = ChatColor.stripColor(shown).trim();
        if (text.equalsIgnoreCase(this.name)) {
            return true;
        }
        return text.length() == 15 && this.name.length() > 15
                && this.name.toLowerCase().startsWith(text.toLowerCase());
    }

    @NotNull
    public String serialize() {
        // The UUID comes first and its text has no '|', so the first '|' always separates the two
        // parts, even when the name contains one.
        return this.uuid + "|" + this.name;
    }

    @Nullable
    public static LineRecord deserialize(@Nullable final String value) {
        if (value == null) {
            return null;
        }
        final int idx = value.indexOf('|');
        // A value without a separator holds no record.
        if (idx < 0) {
            return null;
        }
        try {
            // An unparseable UUID throws IllegalArgumentException, which is read as no record. An
            // empty name is accepted.
            return new LineRecord(value.substring(idx + 1),
                    UUID.fromString(value.substring(0, idx)));
        } catch (final IllegalArgumentException ex) {
            return null;
        }
    }
}
