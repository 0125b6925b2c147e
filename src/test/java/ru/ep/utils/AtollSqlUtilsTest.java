/*
 * Tests AtollSqlUtils.getSysdateWithTimeOffset against an in-memory H2 database, where the
 * database function it calls is replaced by an alias to this class's sysdate method. A null
 * connection must give null.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

public class AtollSqlUtilsTest {

    /**
     * Fixed value returned by the alias, so the result can be compared exactly.
     */
    private static final Timestamp SYSDATE = Timestamp.valueOf("2024-01-02 03:04:05");

    /** Функция БД OT_100_COMMON_REP.GET_SYSDATE_WITH_TIMEOFFSET в H2. */
    public static Timestamp sysdate() {
        return SYSDATE;
    }

    @Test
    void getSysdateWithTimeOffset() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:atoll")) {
            // The schema must exist before an alias can be created in it, hence the order of the
            // two statements. The alias binds the qualified function name to the static sysdate
            // method.
            connection.createStatement().execute("CREATE SCHEMA OT_100_COMMON_REP;"
                    + "CREATE ALIAS OT_100_COMMON_REP.GET_SYSDATE_WITH_TIMEOFFSET FOR 'ru.ep.utils.AtollSqlUtilsTest.sysdate'");
            assertEquals(SYSDATE, AtollSqlUtils.getSysdateWithTimeOffset(connection));
        }
        assertNull(AtollSqlUtils.getSysdateWithTimeOffset(null));
    }
}
