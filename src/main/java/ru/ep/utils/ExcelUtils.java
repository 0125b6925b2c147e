/*
 * Converts zero-based column numbers into Excel column letters.
 */
package ru.ep.utils;

public class ExcelUtils {

    private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Перевод номера колонки (с нуля) в формат Excel
     */
    public static String intColumnToExcel(int column) {
        String colName = "";
        int remainder = 0;
        int wholeNumber = column;
        do {
            remainder = wholeNumber % 26;
            wholeNumber = wholeNumber / 26;
            colName = letters.charAt(remainder) + colName;
            // Each letter is a bijective base-26 digit, so the quotient drops by one. If it then
            // reaches zero a leading A remains: 27 gives B, then AB.
            wholeNumber--;

            if (wholeNumber == 0) {
                colName = letters.charAt(wholeNumber) + colName;
            }

        } while (wholeNumber > 0);

        return colName;
    }
}
