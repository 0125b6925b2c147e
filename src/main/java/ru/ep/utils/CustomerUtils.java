package ru.ep.utils;

public class CustomerUtils {

    /**
     * Получить в зав. от заказчика значение для СПЗ р.Адм/Настройка приложений
     */
    public String getADMAppPrpValue(Customer customer) {
        if (customer != null)
            return customer.getAdmPrpIdentifier();
        else
            return Customer.LUKOIL.getAdmPrpIdentifier();
    }

    // Код признака всегда один и тот же, независимо от заказчика
    public String getCustomerPrpCode(String customer) {
        return "6717";
    }
}
