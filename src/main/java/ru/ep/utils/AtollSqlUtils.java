/*
 * Reads the database server's current date and time, with its time offset, by calling a stored
 * function over the given connection.
 */
package ru.ep.utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class AtollSqlUtils {
    /**
     * Получить дату с временной зоной
     *
     * @param connection соединение с БД
     * @return дата
     */
    public static Timestamp getSysdateWithTimeOffset(Connection connection) {
        Timestamp ret = null;
        // A null connection yields null rather than an exception. A failed call is wrapped in
        // IllegalArgumentException, with the SQLException as its cause.
        if (connection != null) {
            String storedProc = "{? = call OT_100_COMMON_REP.GET_SYSDATE_WITH_TIMEOFFSET()}";
            try (CallableStatement callStatement = connection.prepareCall(storedProc)) {
                callStatement.registerOutParameter(1, Types.DATE);
                callStatement.execute();
                ret = callStatement.getTimestamp(1);
            } catch (SQLException e) {
                throw new IllegalArgumentException("Невозможно получить серверную дату.", e);
            }
        }

        return ret;
    }

}
