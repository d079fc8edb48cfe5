/*
 * Holds just two labelled constants, with no ID entry, and a static getCustomTableCode returning
 * one code string for the enum; getLabel returns each constant's fixed label.
 */
package com.valrara.commons.enums.customtables;

public enum ProductFamilyServiceTypeMapCustomTableEnum {
    PRODUCT_FAMILY_ID("product_family_id"),
    SERVICE_TYPE_ID("service_type_id"),
    ;

    private final String label;
    public static String getCustomTableCode() {
        return "EIR_PRODUCT_FAMILY_SERVICE_TYPE_MAP";
    }

    ProductFamilyServiceTypeMapCustomTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
