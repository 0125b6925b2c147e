/*
 * Tests QuartzJobHelper's add and delete job requests against a local HttpServer that records the
 * last request body and answers with a status and body the test can set. The URL is passed
 * directly or read from an H2 database, where it is the value of property 6707 for application
 * OT.100 across three ADM tables. Other tests cover the string converters and their defaults.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QuartzJobHelperTest {

    private HttpServer server;
    private String url;
    /**
     * Body of the most recent request; each call overwrites it.
     */
    private String received;
    /**
     * Status and body the handler replies with; a test changes them before its calls.
     */
    private int status = 200;
    private String answer = "";

    @BeforeEach
    void startTaskManager() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the whole request before replying. A declared length of 0 means a chunked reply,
        // which here carries the empty body.
        server.createContext("/tasks", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes());
            byte[] body = answer.getBytes();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tasks";
    }

    @AfterEach
    void stopTaskManager() {
        // Stopping without delay frees the port before the next test.
        server.stop(0);
    }

    private static Connection database(String name, String url) throws Exception {
        // NON_KEYWORDS=VALUE lets H2 accept a column named VALUE. Distinct names keep each test's
        // data apart.
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name + ";NON_KEYWORDS=VALUE");
        connection.createStatement().execute("CREATE TABLE ADM_PROPERTIES(ADMPRP_ID INT, IDENTIFIER VARCHAR(20));"
                + "CREATE TABLE ADM_APPLICATIONS(ADMAPP_ID INT, IDENTIFIER VARCHAR(20));"
                + "CREATE TABLE ADM_APP_PROPERTIES(ADMPRP_ADMPRP_ID INT, ADMAPP_ADMAPP_ID INT, VALUE VARCHAR(200))");
        // Each row is a statement with one parameter; the last row links property 1 to application
        // 2 and stores the URL.
        String[][] rows = {{"INSERT INTO ADM_PROPERTIES VALUES(1, ?)", "6707"},
                {"INSERT INTO ADM_APPLICATIONS VALUES(2, ?)", "OT.100"},
                {"INSERT INTO ADM_APP_PROPERTIES VALUES(1, 2, ?)", url}};
        for (String[] row : rows) {
            // A null URL skips the last insert, so the property has no value for the application.
            if (row[1] != null) {
                try (PreparedStatement statement = connection.prepareStatement(row[0])) {
                    statement.setString(1, row[1]);
                    statement.execute();
                }
            }
        }
        return connection;
    }

    @Test
    void postsJobsToTheUrlFromTheDatabase() throws Exception {
        try (Connection connection = database("quartz", url)) {
            QuartzJobHelper.scheduleJob(connection, "j", "t", "0 0 * * * ?", new String[][] {{"p", "1&q=2", "2"}});
            // The form is URL-encoded: spaces become + and ? becomes %3F in cron. The two values
            // of p are sent as two p fields, with & and = escaped so they cannot split the form.
            assertEquals("jobName=j&triggerName=t&action=add&cron=0+0+*+*+*+%3F&p=1%26q%3D2&p=2", received);
            QuartzJobHelper.unscheduleJob(connection, "j", "t");
            assertEquals("jobName=j&triggerName=t&action=delete", received);
        }
    }

    @Test
    void missingPropertyIsNamed() throws Exception {
        try (Connection connection = database("empty", null)) {
            // Without the stored value the call fails, and its message names the property
            // identifier.
            RuntimeException e = assertThrows(RuntimeException.class, () -> QuartzJobHelper.unscheduleJob(connection, "j", "t"));
            assertTrue(e.getMessage().contains("6707"));
        }
    }

    @Test
    void refusedRequestThrowsTheErrorBody() {
        status = 500;
        answer = "no such job";
        for (int i = 0; i < 50; i++) {
            // On an error status the exception message is the response body followed by a newline,
            // and it is the same on each of the 50 rounds.
            assertEquals("no such job\n", assertThrows(RuntimeException.class,
                    () -> QuartzJobHelper.scheduleJob(url, "j", "t", null, new String[0][])).getMessage());
            assertEquals("no such job\n", assertThrows(RuntimeException.class,
                    () -> QuartzJobHelper.unscheduleJob(url, "j", "t")).getMessage());
        }
        answer = "";
        // With an empty error body the message is the status code alone.
        assertEquals("500", assertThrows(RuntimeException.class, () -> QuartzJobHelper.unscheduleJob(url, "j", "t")).getMessage());
    }

    @Test
    void converters() {
        // A comma is accepted as the decimal separator. The timestamp text is 14 digits for year,
        // month, day, hour, minute and second, and text that cannot be parsed gives null.
        assertEquals(new BigDecimal("1.5"), QuartzJobHelper.toBigDecimal("1,5"));
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), QuartzJobHelper.toTimestamp("20240102030405"));
        assertNull(QuartzJobHelper.toTimestamp("bad"));
        // The get helpers take a String array and fall back to the default for null or an empty
        // array; "no" reads as false.
        assertTrue(QuartzJobHelper.getBoolean(null, true));
        assertFalse(QuartzJobHelper.getBoolean(new String[] {"no"}, true));
        assertEquals(BigDecimal.ONE, QuartzJobHelper.getBigDecimal(new String[0], BigDecimal.ONE));
        Timestamp now = new Timestamp(System.currentTimeMillis());
        assertEquals(now, QuartzJobHelper.getTimestamp(null, now));
    }
}
