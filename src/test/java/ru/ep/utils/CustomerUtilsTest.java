/*
 * Checks that getADMAppPrpValue gives one value for Customer.GPN and a different default value for
 * null.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CustomerUtilsTest {

    @Test
    void getADMAppPrpValue() {
        CustomerUtils utils = new CustomerUtils();
        assertEquals("ГАЗПРОМНЕФТЬ", utils.getADMAppPrpValue(Customer.GPN));
        assertEquals("ЛУКОЙЛ", utils.getADMAppPrpValue(null));
    }
}
