package ru.ep.utils;

/**
 * Интерфейс с заказчиками интеграции
 */
public interface ICustomer {

    // Наименования для местных заказчиков
    String LUKOIL = "ЛУКОЙЛ";
    String GPN = "ГАЗПРОМНЕФТЬ";

    // Значения СПЗ Прочие. Признаки Признак "Заказчик"
    String SYSTEM_PRP_LUKOIL = "lukoil";
    String SYSTEM_PRP_GPN = "gazprom";
}
