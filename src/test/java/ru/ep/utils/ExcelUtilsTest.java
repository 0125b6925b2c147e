/*
 * Checks intColumnToExcel, which turns a zero-based column index into spreadsheet letters.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExcelUtilsTest {

    @Test
    void intColumnToExcel() {
        assertEquals("A", ExcelUtils.intColumnToExcel(0));
        assertEquals("Z", ExcelUtils.intColumnToExcel(25));
        assertEquals("AA", ExcelUtils.intColumnToExcel(26));
        // After the 26 single letters come 26 * 26 = 676 two-letter names, so ZZ is index 26 + 676
        // - 1 = 701 and AAA is the next one.
        assertEquals("ZZ", ExcelUtils.intColumnToExcel(701));
        assertEquals("AAA", ExcelUtils.intColumnToExcel(702));
    }
}
