package ru.ep.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Утилитный класс для возможного использования в рамках задач.
 */
public class QuartzJobHelper {

    /** Формат даты. */
    public static final String SERVLET_DATE_FORMAT = "yyyyMMddHHmmss";
    /** Параметр запроса на сервлет, определяющий название задачи. */
    public static final String PARAM_JOB_NAME = "jobName";
    /** Параметр запроса на сервлет, определяющий название триггера. */
    public static final String PARAM_TRIGGER_NAME = "triggerName";
    /** Параметр запроса на сервлет, определяющий строку цикличности. */
    public static final String PARAM_CRON_EXPRESSION = "cron";
    /** Параметр запроса на сервлет, определяющий действие. */
    public static final String PARAM_ACTION = "action";
    /** Значение параметра запроса на сервлет, создание запуска. */
    public static final String PARAM_ACTION_ADD = "add";
    /** Значение параметра запроса на сервлет, удаление запуска. */
    public static final String PARAM_ACTION_DELETE = "delete";

    /**
     * Получить ссылку на сервлет, управляющий запуском задач.
     * @param dbConnection - соединение, где храняться все настройки приложений.
     * @return - ссылка.
     */
    private static String getUrlTaskManager(Connection dbConnection) {
        // Справочник приложений.
        String appCode = "OT.100";
        // Свойство в котором веруться ссылка для управления задачами.
        String prpCode = "6707";
        // Reads VALUE for property prpCode of application appCode. Each subquery is compared with
        // "=", so each must return at most one row or the database raises an error.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT VALUE\n");
        sql.append("FROM   ADM_APP_PROPERTIES\n");
        sql.append("WHERE  ADMPRP_ADMPRP_ID = \n");
        sql.append("           (\n");
        sql.append("               SELECT ADMPRP_ID\n");
        sql.append("               FROM   ADM_PROPERTIES\n");
        sql.append("               WHERE  IDENTIFIER = '" + prpCode + "'\n");
        sql.append("           )\n");
        sql.append("AND    ADMAPP_ADMAPP_ID = \n");
        sql.append("           (\n");
        sql.append("               SELECT ADMAPP_ID\n");
        sql.append("               FROM   ADM_APPLICATIONS\n");
        sql.append("               WHERE  IDENTIFIER = '" + appCode + "'\n");
        sql.append("           )\n");

        String url = null;
        try (Statement statement = dbConnection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql.toString())) {
            // Only the first row is used. No row, or a NULL VALUE, leaves url null and triggers
            // the exception below.
            if (resultSet.next()){
                url = resultSet.getString(1);
            }
        } catch (Exception e) {
            // Any database failure becomes an unchecked exception for the caller.
            throw new RuntimeException(e);
        }

        if(url == null) {
            throw new RuntimeException("Свойство " + prpCode
                + " не найдено для приложения " + appCode);
        }
        return url;
    }

    /**
     * Открыть соединение для отправки запроса.
     * @param urlTaskManager - ссылка на сервлет.
     * @return - Соединение.
     * @throws MalformedURLException - MalformedURLException.
     * @throws IOException - IOException.
     */
    private static HttpURLConnection openConnection(String urlTaskManager)
            throws MalformedURLException, IOException {
        // The cast requires an http or https URL. Any other scheme fails here with a
        // ClassCastException.
        URL url = new URL(urlTaskManager);
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Добавить параметры в строку запроса.
     * @param outputParams - строка запроса.
     * @param param - добавляемый параметр и его значения.
     */
    private static void appendOutputParams(StringBuilder outputParams, String... param) {
        // Wraps one {name, value1, value2, ...} group into the array form.
        appendOutputParams(outputParams, new String[][] {param});
    }
    /**
     * Добавить параметры в строку запроса.
     * @param outputParams - строка запроса.
     * @param params - добавляемые параметры в формате [][] {{наименование, значение1, значение2}, ...}.
     */
    private static void appendOutputParams(StringBuilder outputParams, String[][] params) {
        // "&" goes only between pairs, and the first new pair also gets one when the builder
        // already has text. {{"a","1","2"},{"b","3"}} on an empty builder gives "a=1&a=2&b=3".
        // Null groups and groups with only a name are skipped.
        boolean firstParam = outputParams.length() == 0;
        for (String[] param : params) {
            if (param != null && param.length > 1) {
                String key = param[0];
                for (int i = 1; i < param.length; i++) {
                    if (firstParam) {
                        firstParam = false;
                    } else {
                        outputParams.append("&");
                    }
                    // Names and values are URL-encoded in UTF-8. A null value is written as the
                    // text "null".
                    outputParams.append(URLEncoder.encode(key, StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(String.valueOf(param[i]), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * Проверить код ответа.
     * @param connection - соединение.
     */
    private static void checkRespondeCode(HttpURLConnection connection) {
        // Any status other than 200 counts as a failure, and the error body, or the status code
        // when the body is empty, becomes the exception message.
        StringBuilder errorText = new StringBuilder();
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getErrorStream()));
                String line;
                while((line = reader.readLine()) != null) {
                    errorText.append(line);
                    errorText.append("\n");
                }
                if (errorText.length() == 0) {
                    errorText.append(responseCode);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (errorText.length() > 0) {
            throw new RuntimeException(errorText.toString());
        }
    }

    /**
     * Отправить запрос.
     * @param url - ссылка.
     * @param output - тело запроса.
     */
    private static void sendRequest(String url, String output) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.connect();
            // The body is encoded with the platform default charset.
            connection.getOutputStream().write(output.getBytes());
            // Reading the status code happens after the body is written, because it waits for the
            // server's response.
            checkRespondeCode(connection);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Удалить задачу.
     * @param dbConnection - соединение с базой, где храняться все настройки приложений.
     * @param jobName - название задачи или группы, в рамках которой создан запуск.
     * @param triggerName - название запуска.
     */
    public static void unscheduleJob(Connection dbConnection, String jobName, String triggerName) {
        // Every call queries the database again for the URL.
        unscheduleJob(getUrlTaskManager(dbConnection), jobName, triggerName);
    }

    /**
     * Удалить задачу.
     * @param urlTaskManager - ссылка.
     * @param jobName - название задачи или группы, в рамках которой создан запуск.
     * @param triggerName - название запуска.
     */
    public static void unscheduleJob(
        String urlTaskManager, String jobName, String triggerName) {
        // Gives a body like "jobName=j&triggerName=t&action=delete".
        StringBuilder outputParams = new StringBuilder();
        appendOutputParams(outputParams,
                new String[][] {
                    {PARAM_JOB_NAME, jobName},
                    {PARAM_TRIGGER_NAME, triggerName},
                    {PARAM_ACTION, PARAM_ACTION_DELETE}});
        sendRequest(urlTaskManager, outputParams.toString());
    }

    /**
     * Преобразовать в строку (null превратится в null).
     * @param number - число.
     * @return - строка.
     */
    public static String toString(Number number) {
        if (number == null) {
            return null;
        }
        return number.toString();
    }
    /**
     * Преобразовать в строку в формате SERVLET_DATE_FORMAT.
     * @param date - дата.
     * @return - строка.
     */
    public static String toString(Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter is built per call because SimpleDateFormat must not be shared between
        // threads. The output is 14 digits, from year down to second, in the default time zone.
        return new SimpleDateFormat(SERVLET_DATE_FORMAT).format(date);
    }
    /**
     * Проверить строку на "пустоту".
     * @param str - строка.
     * @return - признак.
     */
    private static boolean isNull(String str) {
        // Null, blank text and the literal text "null" are all treated as empty. The equals check
        // is first because it is null-safe.
        return "null".equals(str) || str == null || str.trim().length() == 0;
    }
    /**
     * Преобразовать в BigDecimal.
     * @param str - строка.
     * @return - число.
     */
    public static BigDecimal toBigDecimal(String str) {
        if (!isNull(str)) {
            // A comma counts as the decimal point, so "1,5" gives 1.5. Text with both comma and
            // point, such as "1,000.5", becomes "1.000.5" and throws NumberFormatException.
            return new BigDecimal(str.replace(',', '.'));
        }
        return null;
    }
    /**
     * Преобразовать в дату и время.
     * @param str - строка в формате SERVLET_DATE_FORMAT.
     * @return - дата.
     */
    public static Timestamp toTimestamp(String str) {
        try {
            if (isNull(str)) {
                return null;
            }
            // Any parse failure is printed and turned into null, so bad input looks the same to
            // the caller as empty input.
            Date date = new SimpleDateFormat(SERVLET_DATE_FORMAT).parse(str);
            return new Timestamp(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Выбрать первое значение или значение по умолчанию.
     * @param values - массив значений.
     * @param defaultValue - значение по умолчанию.
     * @return - значение.
     */
    public static boolean getBoolean(String[] values, boolean defaultValue) {
        // Null or empty input gives the default. Otherwise only "true", in any letter case, is
        // true, and null becomes false.
        boolean[] booleans = getBooleans(values);
        if (booleans != null && booleans.length > 0) {
            return booleans[0];
        } else {
            return defaultValue;
        }
    }
    /**
     * Преобразовать массив строк в массив типизированных значений.
     * @param values - массив строк.
     * @return - массив значений.
     */
    public static boolean[] getBooleans(String[] values) {
        if (values != null && values.length > 0) {
            boolean[] result = new boolean[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = Boolean.valueOf(values[i]);
            }
            return result;
        }
        return null;
    }
    /**
     * Выбрать первое значение или значение по умолчанию.
     * @param values - массив значений.
     * @param defaultValue - значение по умолчанию.
     * @return - значение.
     */
    public static <T> T firstValue(T[] values, T defaultValue) {
        // The first element is returned even when it is null. getBigDecimal on {"null"} returns
        // null, not the default.
        if (values != null && values.length > 0) {
            return values[0];
        } else {
            return defaultValue;
        }
    }
    /**
     * Выбрать первое значение или значение по умолчанию.
     * @param values - массиво строк.
     * @param defaultValue - значение по умолчанию.
     * @return - значение.
     */
    public static BigDecimal getBigDecimal(String[] values, BigDecimal defaultValue) {
        return firstValue(getBigDecimals(values), defaultValue);
    }
    /**
     * Преобразовать массив строк в массив типизированных значений.
     * @param values - массив строк.
     * @return - массив значений.
     */
    public static BigDecimal[] getBigDecimals(String[] values) {
        if (values != null && values.length > 0) {
            BigDecimal[] result = new BigDecimal[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = toBigDecimal(values[i]);
            }
            return result;
        }
        return null;
    }
    /**
     * Выбрать первое значение или значение по умолчанию.
     * @param values - массиво строк.
     * @param defaultValue - значение по умолчанию.
     * @return - значение.
     */
    public static Timestamp getTimestamp(String[] values, Timestamp defaultValue) {
        return firstValue(getTimestamps(values), defaultValue);
    }
    /**
     * Преобразовать массив строк в массив типизированных значений.
     * @param values - массив строк.
     * @return - массив значений.
     */
    public static Timestamp[] getTimestamps(String[] values) {
        if (values != null && values.length > 0) {
            Timestamp[] result = new Timestamp[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = toTimestamp(values[i]);
            }
            return result;
        }
        return null;
    }

    /**
     * Запустить задачу.
     * @param dbConnection - соединение с базой, где храняться все настройки приложений.
     * @param jobName - название задачи или группы, в рамках которой создан запуск.
     * @param triggerName - название запуска.
     * @param cronExpression - строка цикличности.
     * @param params - параметры запуска.
     */
    public static void scheduleJob(
        Connection dbConnection, String jobName, String triggerName,
        String cronExpression, String[][] params) {
        scheduleJob(getUrlTaskManager(dbConnection), jobName, triggerName, cronExpression, params);
    }
    /**
     * Запустить задачу.
     * @param url - ссылка.
     * @param jobName - название задачи или группы, в рамках которой создан запуск.
     * @param triggerName - название запуска.
     * @param cronExpression - строка цикличности.
     * @param params - параметры запуска.
     */
    public static void scheduleJob(String url, String jobName, String triggerName,
        String cronExpression, String[][] params) {
        // Fixed pairs come first in this order, then cron, then the caller's params.
        StringBuilder outputParams = new StringBuilder();
        appendOutputParams(outputParams,
                new String[][] {
                    {PARAM_JOB_NAME, jobName},
                    {PARAM_TRIGGER_NAME, triggerName},
                    {PARAM_ACTION, PARAM_ACTION_ADD}});
        // The cron pair is sent only when it is non-blank. Otherwise the request carries no cron
        // parameter.
        if(cronExpression != null && cronExpression.trim().length() > 0) {
            appendOutputParams(outputParams, PARAM_CRON_EXPRESSION, cronExpression);
        }
        // Uses the same {name, values...} form as appendOutputParams. Each value becomes a
        // separate pair with the same name.
        appendOutputParams(outputParams, params);
        sendRequest(url, outputParams.toString());
    }

}
