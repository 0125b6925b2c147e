/*
 * Configures log4j from Properties with two DateFileAppender instances on one logger and checks
 * that a single message reaches two files whose names carry today's date in yyyy-MM-dd form.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DateFileAppenderTest {

    @TempDir
    Path dir;

    @Test
    void logsIntoFileNamedWithDate() throws Exception {
        java.util.Properties config = new java.util.Properties();
        config.setProperty("log4j.logger.dated", "INFO, F, G");
        // The first file name has an extension and the second has none. The expected names
        // app_<date>.log and plain_<date>.log show that the date goes before the extension and
        // that .log is added when there is none.
        for (String[] appender : new String[][] {{"F", "app.log"}, {"G", "plain"}}) {
            String prefix = "log4j.appender." + appender[0];
            config.setProperty(prefix, DateFileAppender.class.getName());
            config.setProperty(prefix + ".File", dir.resolve(appender[1]).toString());
            config.setProperty(prefix + ".layout", "org.apache.log4j.SimpleLayout");
        }
        // Each appender needs its class, File and layout properties set before configure reads
        // them.
        PropertyConfigurator.configure(config);
        Logger.getLogger("dated").info("hello");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(Files.readString(dir.resolve("app_" + today + ".log")).contains("hello"));
        assertTrue(Files.readString(dir.resolve("plain_" + today + ".log")).contains("hello"));
    }
}
