/*
 * Lists the known customers, each paired with a system identifier and a display name used as an
 * application setting value.
 */
package ru.ep.utils;

public enum Customer {
    LUKOIL("lukoil", "ЛУКОЙЛ"),
    GPN("gazprom", "ГАЗПРОМНЕФТЬ"),
    TNNC("tnk", "ТННЦ");

    private final String sysIdentifier;
    private final String admPrpIdentifier;

    Customer(String identifier, String admPrpIdentifier) {
        this.sysIdentifier = identifier;
        this.admPrpIdentifier = admPrpIdentifier;
    }

    public String getSysIdentifier() {
        return sysIdentifier;
    }

    public String getAdmPrpIdentifier() {
        return admPrpIdentifier;
    }
}
