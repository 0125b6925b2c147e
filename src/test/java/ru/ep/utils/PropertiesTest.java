/*
 * Checks that Properties reads XML configuration in which a property-set name and a dot prefix the
 * names of its properties, so url in set db is read as db.url.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class PropertiesTest {

    @Test
    void valuesFromXml() {
        Properties properties = new Properties(new StringReader("<config><properties>"
                + "<property-set name=\"db\"><property name=\"url\">jdbc:h2:mem:</property></property-set>"
                + "<property name=\"empty\"/></properties></config>"));
        assertEquals("jdbc:h2:mem:", properties.getValue("db.url"));
        // An empty property element gives null, and a blank name is refused with
        // IllegalArgumentException.
        assertNull(properties.getValue("empty"));
        assertThrows(IllegalArgumentException.class, () -> properties.getValue(" "));
    }
}
