/*
 * Checks that a curried three-argument consumer acts only when its third argument arrives, and
 * records the same value as a direct call.
 */
package ru.ep.utils.functional;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class Consumer3Test {

    @Test
    void curryAcceptsOnceTheLastArgumentIsIn() {
        List<String> accepted = new ArrayList<>();
        Consumer3<String, String, String> consumer = (a, b, c) -> accepted.add(a + b + c);
        Consumer<String> last = consumer.curry().apply("a").apply("b");
        // Two partial applications alone must leave the list empty.
        assertEquals(List.of(), accepted);
        last.accept("c");
        consumer.accept("a", "b", "c");
        // One entry comes from the curried call and one from the direct call.
        assertEquals(List.of("abc", "abc"), accepted);
    }
}
