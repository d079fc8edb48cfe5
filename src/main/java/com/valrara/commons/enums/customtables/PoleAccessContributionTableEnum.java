/*
 * Each constant stores a fixed string label read through getLabel, and getCustomTableCode returns
 * one static code string for the whole enum, independent of any constant.
 */
package com.valrara.commons.enums.customtables;

public enum PoleAccessContributionTableEnum {
    ID("id"),
    POLE_ACCESS_ID("pole_access_id"),
    CONTRIBUTION_PERCENTAGE("contribution_percentage"),
    BILLING_DATE("billing_date"),
    ;

    private final String label;
    public static String getCustomTableCode() {
        return "EIR_POLE_ACCESS_CONTRIBUTION";
    }

    PoleAccessContributionTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
