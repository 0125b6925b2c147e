/*
 * Checks ArrayHashKey as a HashMap key built from several values, and its form with a flag that
 * makes elements compare by identity.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ArrayHashKeyTest {

    @Test
    void keyOfHashMap() {
        Map<ArrayHashKey, String> map = new HashMap<>();
        map.put(new ArrayHashKey("a", 1), "v");
        assertEquals("v", map.get(new ArrayHashKey("a", 1)));
    }

    @Test
    void checkIdentityTellsEqualObjectsApart() {
        // new String makes a distinct instance: equal by equals to "a" but not the same object.
        String a = new String("a");
        assertEquals(new ArrayHashKey(true, new Object[] {a}), new ArrayHashKey(true, new Object[] {a}));
        // With the flag set, an equal but different string instance makes the keys unequal.
        assertNotEquals(new ArrayHashKey(true, new Object[] {a}), new ArrayHashKey(true, new Object[] {new String("a")}));
    }
}
