/*
 * Pairs seven constants with fixed lowercase labels returned by getLabel, and the static
 * getCustomTableCode gives a single code string that applies to all of them.
 */
package com.valrara.commons.enums.customtables;

public enum PoleAccessTableEnum {
    ID("id"),
    BAR_CODE("bar_code"),
    SUBSCRIPTION_ID("subscription_id"),
    BILLING_ACCOUNT_ID("billing_account_id"),
    VERSION("version"),
    START_DATE("start_date"),
    END_DATE("end_date"),
    ;

    private final String label;
    public static String getCustomTableCode() {
        return "EIR_POLE_ACCESS";
    }

    PoleAccessTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
