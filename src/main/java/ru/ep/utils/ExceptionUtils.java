/*
 * Searches a throwable's cause chain for the first instance of a given class, stopping after a set
 * number of steps.
 */
package ru.ep.utils;

/**
 * Класс содержит различные общие функции для работы с исключениями.
 */
public class ExceptionUtils {

    private static final int DEFAULT_DEEP = 100;

    public static <T extends Throwable> T searchCause(Throwable throwable, Class<T> searchClass) {
        return searchCause(throwable, searchClass, DEFAULT_DEEP);
    }

    public static <T extends Throwable> T searchCause(Throwable throwable, Class<T> searchClass, int deep) {
        T result = null;
        int i = 0;
        Throwable exception = throwable;
        // Returns null if nothing matches within deep steps, so a deep of zero or less always
        // yields null. A throwable that reports itself as its own cause ends the walk.
        while (exception != null && result == null && i < deep) {
            if (searchClass.isInstance(exception)) {
                result = (T) exception;
            } else if (exception == exception.getCause()) {
                break;
            }
            exception = exception.getCause();
            i++;
        }

        return result;
    }

}
