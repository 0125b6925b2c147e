/*
 * Checks that the JVM report contains memory figures and lists system properties one per line,
 * with file.separator before java.version before user.dir.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JvmCollectorTest {

    @Test
    void getAllPropertiesFormatted() {
        String report = JvmCollector.getAllPropertiesFormatted();
        assertTrue(report.contains("totalMemory="));
        assertTrue(report.contains("maxMemory="));
        // A leading newline matches only whole lines, and 0 < fileSeparator also requires a line
        // before it.
        int fileSeparator = report.indexOf("\nfile.separator=");
        int javaVersion = report.indexOf("\njava.version=" + System.getProperty("java.version") + "\n");
        int userDir = report.indexOf("\nuser.dir=");
        assertTrue(0 < fileSeparator && fileSeparator < javaVersion && javaVersion < userDir);
    }
}
