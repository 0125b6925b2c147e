/*
 * Checks that loadResource decodes a classpath resource in the given charset and throws
 * IllegalStateException for a name that does not exist.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ResourceUtilsTest {

    @Test
    void loadResource() {
        assertEquals("Привет, мир\n", ResourceUtils.loadResource("cp1251.txt", "windows-1251"));
        assertThrows(IllegalStateException.class, () -> ResourceUtils.loadResource("missing.txt", "UTF-8"));
    }
}
