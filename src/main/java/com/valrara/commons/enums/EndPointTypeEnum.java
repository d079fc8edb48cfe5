package com.valrara.commons.enums;

/**
 * Enum representing the endpoint type
 *
 */
public enum EndPointTypeEnum {

    /**
     * Irish customer premises.
     */
    CU("Irish Customer Premises"),

    /**
     * Foreign customer premises.
     */
    CC("Foreign Customer Premises"),

    /**
     * Local exchange.
     */
    LE("Local Exchange"),

    /**
     * Serving exchange.
     */
    SE("Serving Exchange"),

    /**
     * International or partner point of presence.
     */
    PO("International/Partner Point of Presence"),

    /**
     * Indicates an association between circuits.
     */
    AS("Association");


    private final String label;

    EndPointTypeEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
