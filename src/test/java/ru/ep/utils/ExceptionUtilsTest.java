/*
 * Checks that searchCause walks the cause chain: RuntimeException, then IllegalStateException,
 * then the IOException two levels down. A type absent from the chain gives null, and a limit of 2
 * is too small to reach the IOException.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class ExceptionUtilsTest {

    @Test
    void searchCause() {
        IOException cause = new IOException("x");
        Exception exception = new RuntimeException(new IllegalStateException(cause));
        assertSame(cause, ExceptionUtils.searchCause(exception, IOException.class));
        assertNull(ExceptionUtils.searchCause(exception, SQLException.class));
        assertNull(ExceptionUtils.searchCause(exception, IOException.class, 2));
    }
}
