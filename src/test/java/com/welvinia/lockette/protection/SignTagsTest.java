/*
 * Builds one SignTags from five alternate words and checks what tagOf and the is-methods accept:
 * bracketed words in either language, a colour code and a trailing space around them, and a timer
 * word followed by a colon and a number.
 */
package com.welvinia.lockette.protection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SignTagsTest {

    /** The alternate words and the English ones both count, in any case and colour. */
    @Test
    void tagsWithAlternateWords() {
        SignTags tags = new SignTags("Privat", "Mehr Nutzer", "Alle", "Ops", "Zeit");
        assertEquals(SignTags.Tag.PRIVATE, tags.tagOf("[privat]"));
        assertEquals(SignTags.Tag.PRIVATE, tags.tagOf("\u00A7a[Private] "));
        assertEquals(SignTags.Tag.MORE_USERS, tags.tagOf("[MEHR NUTZER]"));
        assertEquals(SignTags.Tag.MORE_USERS, tags.tagOf("[More Users]"));
        // A bare word without its brackets gives null from tagOf rather than a tag.
        assertNull(tags.tagOf("Privat"));
        assertTrue(tags.isEveryone("[alle]"));
        assertTrue(tags.isOperators("[Operators]"));
        assertTrue(tags.isTimer("[Zeit:5]"));
        // A word that was never given to the constructor is no timer, even in the timer's
        // bracket-and-colon form.
        assertFalse(tags.isTimer("[Uhr:5]"));
    }
}
