/*
 * Checks the same deferral for a four-argument function, curried through three single-argument
 * steps before the fourth argument triggers evaluation.
 */
package ru.ep.utils.functional;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Function;

import org.junit.jupiter.api.Test;

class Fn4Test {

    @Test
    void curryAppliesOnceTheLastArgumentIsIn() {
        int[] calls = {0};
        Fn4<String, String, String, String, String> fn = (a, b, c, d) -> {
            calls[0]++;
            return a + b + c + d;
        };
        Function<String, String> last = fn.curry().apply("a").apply("b").apply("c");
        // Supplying three of the four arguments must not evaluate the function.
        assertEquals(0, calls[0]);
        assertEquals(fn.apply("a", "b", "c", "d"), last.apply("d"));
        assertEquals(2, calls[0]);
    }
}
