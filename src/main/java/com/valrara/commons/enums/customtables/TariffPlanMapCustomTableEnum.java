/*
 * Column labels of EIR_OR_TARIFF_PLAN_MAP. TariffPlanApi writes its records to the table code that
 * getCustomTableCode returns.
 */
package com.valrara.commons.enums.customtables;

public enum TariffPlanMapCustomTableEnum {
    ID("id"),
    CUSTOMER_ID("customer_id"),
    TARIFF_PLAN_ID("tariff_plan_id"),
    ;

    private final String label;
    public static String getCustomTableCode() { return "EIR_OR_TARIFF_PLAN_MAP"; }

    TariffPlanMapCustomTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
