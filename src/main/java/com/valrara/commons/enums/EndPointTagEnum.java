package com.valrara.commons.enums;

/**
 * Enum representing the XML (or CSV header) fields used to describe
 * an endpoint.
 *
 * <p>
 * Each enum constant maps directly to the original XML tag name.
 * </p>
 */
public enum EndPointTagEnum {

    /**
     * Exchange code.
     */
    EXCHANGE_CODE("Exchange_Code"),

    /**
     * Name of the endpoint customer.
     */
    CUSTOMER_NAME("Customer_Name"),

    /**
     * The 'End' identifier (e.g., A or B).
     */
    END("End"),

    /**
     * Type of endpoint.
     */
    END_POINT_TYPE("End_Point_Type"),

    /**
     * Workplace zone identifier.
     */
    WORKPLACE_ZONE("Workplace_Zone"),

    /**
     * Associated address identifier.
     */
    ADDRESS_ID("Address_Id"),

    /**
     * Address of the endpoint.
     */
    ADDRESS("Address");

    private final String tagName;

    EndPointTagEnum(String tagName) {
        this.tagName = tagName;
    }

    /**
     * @return the corresponding XML tag or CSV column name.
     */
    public String getTagName() {
        return tagName;
    }
}
