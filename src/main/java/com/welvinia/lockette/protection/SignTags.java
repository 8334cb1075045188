package com.welvinia.lockette.protection;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recognises lock-sign tags on sign lines. Both the English default tags
 * and the configured alternative words are accepted.
 *
 * <ul>
 *     <li>{@code [Private]} — the main lock-sign;</li>
 *     <li>{@code [More Users]} — an additional sign for the same lock.</li>
 * </ul>
 *
 * Tag words are case-insensitive; colour codes are stripped wherever text
 * is compared.
 */
public final class SignTags {

    /** The tags that make a sign a lock-sign. */
    public enum Tag {
        /** {@code [Private]} */
        PRIVATE,
        /** {@code [More Users]} */
        MORE_USERS,
    }

    private final String privateTag;
    private final String moreUsersTag;
    private final String everyoneTag;
    private final String operatorsTag;
    private final String timerWord;

    public SignTags(final String altPrivate,
                    final String altMoreUsers,
                    final String altEveryone,
                    final String altOperators,
                    final String altTimer) {
        // Alternative words are wrapped in brackets once, so they can be compared with a cleaned
        // line directly.
        this.privateTag = "[" + altPrivate + "]";
        this.moreUsersTag = "[" + altMoreUsers + "]";
        this.everyoneTag = "[" + altEveryone + "]";
        this.operatorsTag = "[" + altOperators + "]";
        this.timerWord = altTimer;
    }

    /**
     * Cleans a raw sign line for tag matching: colour codes are stripped
     * and the line is trimmed.
     *
     * @return the cleaned line (never null)
     */
    @NotNull
    public static String clean(@Nullable final String line) {
        // Null becomes an empty string, so the matchers never see null and an empty line matches
        // no tag.
        return line == null ? "" : ChatColor.stripColor(line).trim();
    }

    /** @return true for a line of the form {@code [...]} (length >= 2) */
    public static boolean isBracketed(@NotNull final String cleaned) {
        // A length of at least 2 keeps a lone "[" from counting as both the opening and closing
        // bracket.
        return cleaned.length() >= 2
                && cleaned.charAt(0) == '['
                && cleaned.charAt(cleaned.length() - 1) == ']';
    }

    /** @return the protection tag of a raw sign line, or null */
    @Nullable
    public Tag tagOf(@Nullable final String line) {
        final String cleaned = clean(line);
        // The English tag and the configured word give the same tag, in any letter case.
        if (cleaned.equalsIgnoreCase("[Private]")
                || cleaned.equalsIgnoreCase(privateTag)) {
            return Tag.PRIVATE;
        }
        if (cleaned.equalsIgnoreCase("[More Users]")
                || cleaned.equalsIgnoreCase(moreUsersTag)) {
            return Tag.MORE_USERS;
        }
        return null;
    }

    /** @return the protection tag on the sign's first line, or null */
    @Nullable
    public Tag tagOf(@NotNull final Sign sign) {
        // Only the first line decides whether a sign is a lock-sign.
        return tagOf(sign.getLine(0));
    }

    /** @return the protection tag of {@code block} when it is a sign */
    @Nullable
    public Tag tagOf(@NotNull final Block block) {
        final BlockState state = block.getState();
        return state instanceof Sign ? tagOf((Sign) state) : null;
    }

    /** @return true when this is the {@code [Everyone]} tag */
    public boolean isEveryone(@Nullable final String line) {
        final String s = clean(line);
        return s.equalsIgnoreCase("[Everyone]") || s.equalsIgnoreCase(everyoneTag);
    }

    /** @return true when this is the {@code [Operators]} tag */
    public boolean isOperators(@Nullable final String line) {
        final String s = clean(line);
        return s.equalsIgnoreCase("[Operators]") || s.equalsIgnoreCase(operatorsTag);
    }

    /** @return true when this is a {@code [Timer]} or {@code [Timer:N]} line */
    public boolean isTimer(@Nullable final String line) {
        // MIN_VALUE only fills the default slot. Any non-null result means a timer line, and the
        // value is discarded.
        return timerValue(clean(line), Integer.MIN_VALUE) != null;
    }

    /**
     * Reads the timer from the sign's third or fourth line: an optional
     * {@code :N} suffix carries the value.
     *
     * @return the timer value, or {@code defaultValue} when no timer tag
     * is on the sign or it carries no number
     */
    public int getTimer(@NotNull final Sign sign, final int defaultValue) {
        // The first timer line found wins. A bare [Timer] on the third line returns the default
        // without reading the fourth line.
        for (int i = 2; i <= 3; i++) {
            final String s = clean(sign.getLine(i));
            final Integer v = timerValue(s, defaultValue);
            if (v != null) {
                return v;
            }
        }
        return defaultValue;
    }

    /**
     * @return the value of a {@code [Timer]}/{@code [Timer:N]} line
     * ({@code defaultValue} when it has no number), or null when the line
     * is not a timer line at all
     */
    @Nullable
    private Integer timerValue(final String s, final int defaultValue) {
        if (!isBracketed(s)) {
            return null;
        }
        final String inner = s.substring(1, s.length() - 1);
        final int colon = inner.indexOf(':');
        // The word and the number may be padded. "[ Timer : 5 ]" has the word "Timer" and the
        // value 5.
        final String word = (colon < 0 ? inner : inner.substring(0, colon)).trim();
        if (!word.equalsIgnoreCase("Timer") && !word.equalsIgnoreCase(timerWord)) {
            return null;
        }
        if (colon < 0) {
            return defaultValue;
        }
        // Only the first run of digits is kept. "[Timer:x12s3]" gives 12.
        final StringBuilder digits = new StringBuilder();
        for (final char c : inner.substring(colon + 1).toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (digits.length() > 0) {
                break; // stop at the first separator after the number
            }
            // leading non-digits are skipped
        }
        try {
            // A number too large for an int, such as "[Timer:99999999999]", falls back to the
            // default.
            return digits.length() == 0 ? defaultValue : Integer.parseInt(digits.toString());
        } catch (final NumberFormatException ex) {
            return defaultValue;
        }
    }

    @NotNull
    public String getPrivateTag() {
        return privateTag;
    }

    @NotNull
    public String getMoreUsersTag() {
        return moreUsersTag;
    }

    @NotNull
    public String getEveryoneTag() {
        return everyoneTag;
    }

    @NotNull
    public String getOperatorsTag() {
        return operatorsTag;
    }
}
