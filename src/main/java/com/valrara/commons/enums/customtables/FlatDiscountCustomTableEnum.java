/*
 * Gives each constant a fixed string label read back through getLabel, and supplies one static
 * code string through getCustomTableCode that every constant shares, so a caller can pair that
 * code with a label to refer to one field.
 */
package com.valrara.commons.enums.customtables;

public enum FlatDiscountCustomTableEnum {

    ID("id"),
    CODE("code"),
    CUSTOMER_ACCOUNT("customer_account"),
    BILLING_ACCOUNT("billing_account"),
    CHARGE_TYPE("charge_type"),
    SERVICE_ID("service_id"),
    PRODUCT_SET("product_set"),
    MIGRATION_CODE("migration_code"),
    VALID_FROM("valid_from"),
    VALID_TO("valid_to"),
    PERCENT("percent"),
    DESCRIPTION("description"),
    ORDER_CLASSIFICATION("ORDER_CLASSIFICATION"),
    RECURRING_PERIOD("recurring_period"),
    FIXED_DISCOUNT("fixed_discount"),
    FIXED_PERCENTAGE("fixed_percentage"),
    EBILL_SUPPRESS("ebill_suppress"),
    ;

    private final String label;
    public static String getCustomTableCode(){ return "EIR_OR_FLAT_DISCOUNT"; }

    FlatDiscountCustomTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
