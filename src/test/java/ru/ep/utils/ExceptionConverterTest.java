/*
 * Checks that a converter registered for a class formats exceptions of that class, that other
 * classes get their plain message, and that unregistering restores the plain message.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExceptionConverterTest {

    @Test
    void registeredConverterServesItsClass() {
        ExceptionConverter converter = ExceptionConverter.getInstance();
        converter.registerConverter(IllegalStateException.class, e -> "state: " + e.getMessage());
        assertEquals("state: x", converter.convert(new IllegalStateException("x")));
        // RuntimeException is a superclass of IllegalStateException, not a subclass, so the
        // registered converter does not apply.
        assertEquals("y", converter.convert(new RuntimeException("y")));
        converter.unregisterConverter(IllegalStateException.class);
        assertEquals("x", converter.convert(new IllegalStateException("x")));
    }
}
