/*
 * Checks that a curried three-argument function is evaluated only on its third argument and
 * returns what a direct call returns.
 */
package ru.ep.utils.functional;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Function;

import org.junit.jupiter.api.Test;

class Fn3Test {

    @Test
    void curryAppliesOnceTheLastArgumentIsIn() {
        int[] calls = {0};
        Fn3<String, String, String, String> fn = (a, b, c) -> {
            calls[0]++;
            return a + b + c;
        };
        Function<String, String> last = fn.curry().apply("a").apply("b");
        assertEquals(0, calls[0]);
        assertEquals(fn.apply("a", "b", "c"), last.apply("c"));
        // The direct call and the curried call each evaluate once.
        assertEquals(2, calls[0]);
    }
}
