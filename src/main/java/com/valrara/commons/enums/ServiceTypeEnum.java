/*
 * Service types, each with a title-case display label that getLabel returns, e.g. ANCILLARY gives
 * "Ancillary".
 */
package com.valrara.commons.enums;

/**
 * Enum representing service types.
 */
public enum ServiceTypeEnum {
    MAIN("Main"),
    ANCILLARY("Ancillary"),
    EVENT("Event");

    private final String label;

    ServiceTypeEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
