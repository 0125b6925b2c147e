/*
 * A log4j file appender that inserts the current date into the log file name whenever the file is
 * set.
 */
package ru.ep.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.FileAppender;

/**
 * Класс для автоматической добавки к имени файла даты.
 */
public class DateFileAppender extends FileAppender {
    private static String STANDARD_LOG_EXT = ".log";

    private String datePattern = "'_'yyyy-MM-dd";

    @Override
    public void setFile(String file) {
        super.setFile(addDateToFile(file));
    }

    private String addDateToFile(String file) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        Calendar calendar = Calendar.getInstance();
        String dateAppend = dateFormat.format(calendar.getTime());

        // The date goes before the last dot: with the default pattern, app.log becomes app, then
        // an underscore and the date, then .log. A name without a dot gets .log appended. The date
        // is taken once, when setFile runs.
        int ind = file.lastIndexOf('.');
        if (ind < 0) {
            return file + dateAppend + STANDARD_LOG_EXT;
        } else {
            return file.substring(0, ind) + dateAppend + file.substring(ind);
        }
    }

    public void setDatePattern(String datePattern) {
        this.datePattern = datePattern;
    }

    public String getDatePattern() {
        return datePattern;
    }

}
