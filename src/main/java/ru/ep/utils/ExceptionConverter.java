package ru.ep.utils;

import java.util.HashMap;

/**
 * Класс преобразования ошибок в текст для пользователя
 */
public class ExceptionConverter {

    private HashMap<Class<? extends Throwable>, Converter<? extends Throwable>> converters = new HashMap<>();

    private ExceptionConverter() {}

    public static class SingletonHolder {
        public static final ExceptionConverter HOLDER_INSTANCE = new ExceptionConverter();

    }

    public static ExceptionConverter getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Преобразовать ошибку
     */
    @SuppressWarnings("all")
    public Object convert(Throwable throwable) {
        Converter converter = converters.get(throwable.getClass());
        if (converter == null) {
            converter = new DefaultConverter();
        }
        return converter.convert(throwable);
    }

    /**
     * Зарегистрировать конвертер для класса ошибок
     * @param throwableClass класс ошибок
     * @param converter конвертер
     */
    public <T extends Throwable> void registerConverter(Class<T> throwableClass, Converter<T> converter) {
        converters.put(throwableClass, converter);
    }

    /**
     * Снять регистрацию конвертера для класса ошибок
     * @param throwableClass класс ошибок
     */
    public <T extends Throwable> void unregisterConverter(Class<T> throwableClass) {
        converters.remove(throwableClass);
    }

    /**
     * Интерфейс конвертера с конкретным типом ошибки
     */
    public interface Converter<T> {
        Object convert(T throwable);
    }

    /**
     * Стандартный конвертер. Возвращает значение {@link Throwable#getMessage()}
     */
    private class DefaultConverter implements Converter<Throwable> {

        public Object convert(Throwable throwable) {
            return throwable.getMessage();
        }
    }

}
