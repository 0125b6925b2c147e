package ru.ep.utils;

import java.util.UUID;

/**
 * Генератор случайных GUID.
 */
public class RandomGUID {

    /**
     * Получить новый случайный GUID в виде строки.
     */
    public static String newValue() {
        return UUID.randomUUID().toString();
    }
}
