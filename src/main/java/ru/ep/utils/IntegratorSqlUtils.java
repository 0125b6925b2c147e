package ru.ep.utils;

/**
 * Класс для работы с sql в интеграторе
 */
public class IntegratorSqlUtils {

    public static final String ERROR_INDICATOR = "Ошибка формирования строки запроса: ";
    public static final String ERROR_NO_TABLE_NAME = "имя таблицы не задано.";
    public static final String ERROR_NO_COLUMNS_NAME = "имена столбцов не заданы.";
    public static final String ERROR_NO_VALUES = "значения не заданы.";
    public static final String ERROR_SIZES_NOT_EQUAL = "количество столбцов и значений для них не совпадает.";
    public static final String ERROR_COLUMN_NAMES_EQUAL = "имена столбцов дублируются.";

    /**
     * Метод предназначен для формирования запроса insert
     *
     * @param tableName   - имя таблицы, куда добавляем строку
     * @param columnNames - список имен полей, на которые добавляем
     * @param values      - список значений соответствующий значениям columns [col1, col2, col3...coln] = [val1, val2, val3...valn]
     * @return строка запроса с добавлением. При ошибке формирования запроса строка будет начинаться с ERROR_INDICATOR
     */
    public static String constructInsertSql(String tableName, String columnNames[], String values[]) {
        if (tableName == null || "".equals(tableName))
            return ERROR_INDICATOR + ERROR_NO_TABLE_NAME;
        if (columnNames == null || columnNames.length == 0)
            return ERROR_INDICATOR + ERROR_NO_COLUMNS_NAME;
        if (values == null || values.length == 0)
            return ERROR_INDICATOR + ERROR_NO_VALUES;
        if (values.length != columnNames.length)
            return ERROR_INDICATOR + ERROR_SIZES_NOT_EQUAL;


        StringBuilder ret = new StringBuilder("insert into " + tableName + " (");
        for (int i = 0; i < columnNames.length; i++) {
            if (ret.indexOf("(" + columnNames[i] + ", ") > -1 || ret.indexOf(", " + columnNames[i] + ", ") > -1) {
                return ERROR_INDICATOR + ERROR_COLUMN_NAMES_EQUAL;
            }
            ret.append(columnNames[i]);
            if (i < columnNames.length - 1)
                ret.append(", ");
            else
                ret.append(") ");
        }


        ret.append("values( ");
        for (int i = 0; i < values.length; i++) {
            ret.append(values[i]);
            if (i < values.length - 1)
                ret.append(", ");
            else
                ret.append(") ");
        }

        return ret.toString();
    }
}
