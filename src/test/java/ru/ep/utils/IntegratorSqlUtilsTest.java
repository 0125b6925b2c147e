/*
 * Checks constructInsertSql, which builds insert statement text from a table name, column names
 * and ready value literals. On bad input it returns ERROR_INDICATOR followed by an error constant
 * instead of SQL.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ru.ep.utils.IntegratorSqlUtils.*;

import org.junit.jupiter.api.Test;

class IntegratorSqlUtilsTest {

    private static final String[] COLUMNS = {"A", "B"};

    @Test
    void constructInsertSql() {
        // Values are inserted as given, so any quotes must come from the caller; the exact spacing
        // is part of the expected text.
        assertEquals("insert into T (A, B) values( 1, 'x') ",
                IntegratorSqlUtils.constructInsertSql("T", COLUMNS, new String[] {"1", "'x'"}));
    }

    @Test
    void errors() {
        String[] values = {"1", "2"};
        // Error cases in order: an empty table name, null columns, no values, counts that differ,
        // and a repeated column name.
        assertEquals(ERROR_INDICATOR + ERROR_NO_TABLE_NAME, IntegratorSqlUtils.constructInsertSql("", COLUMNS, values));
        assertEquals(ERROR_INDICATOR + ERROR_NO_COLUMNS_NAME, IntegratorSqlUtils.constructInsertSql("T", null, values));
        assertEquals(ERROR_INDICATOR + ERROR_NO_VALUES, IntegratorSqlUtils.constructInsertSql("T", COLUMNS, new String[0]));
        assertEquals(ERROR_INDICATOR + ERROR_SIZES_NOT_EQUAL, IntegratorSqlUtils.constructInsertSql("T", COLUMNS, new String[] {"1"}));
        assertEquals(ERROR_INDICATOR + ERROR_COLUMN_NAMES_EQUAL,
                IntegratorSqlUtils.constructInsertSql("T", new String[] {"B", "A", "A"}, new String[] {"1", "2", "3"}));
    }
}
