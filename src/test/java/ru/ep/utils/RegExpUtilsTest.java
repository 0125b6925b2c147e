/*
 * Checks convertMaskToRegexp. * and % match any run of characters and ? and _ match exactly one.
 * Other regex characters such as the dot are literal. A backslash makes the following wildcard
 * literal, while other backslashes, a trailing one included, stay plain backslashes.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RegExpUtilsTest {

    private static boolean matches(String text, String mask) {
        // String.matches must match the whole text, so a? rejects abc.
        return text.matches(RegExpUtils.convertMaskToRegexp(mask));
    }

    @Test
    void wildcards() {
        assertTrue(matches("abcd", "a*d"));
        assertTrue(matches("abcd", "a%d"));
        assertTrue(matches("ab", "a?"));
        assertFalse(matches("abc", "a?"));
        assertTrue(matches("ab", "a_"));
    }

    @Test
    void literals() {
        assertTrue(matches("a.b", "a.b"));
        assertFalse(matches("axb", "a.b"));
        assertTrue(matches("50%", "50\\%"));
        assertFalse(matches("500", "50\\%"));
        assertTrue(matches("a*", "a\\*"));
        assertTrue(matches("a\\b", "a\\b"));
        assertTrue(matches("a\\", "a\\"));
    }
}
