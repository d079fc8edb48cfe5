/*
 * Nine constants each keep a fixed lowercase label returned by getLabel; getCustomTableCode is
 * static and returns one code string, so it is read without choosing a constant.
 */
package com.valrara.commons.enums.customtables;

public enum SubDuctSegmentTableEnum {
    ID("id"),
    SEGMENT_ID("segment_id"),
    SEGMENT_AREA("segment_area"),
    ACCESS_SEEKER("access_seeker"),
    BILLING_ACCOUNT_ID("billing_account_id"),
    SUBSCRIPTION_ID("subscription_id"),
    VERSION("version"),
    START_DATE("start_date"),
    END_DATE("end_date"),
    ;

    private final String label;
    public static String getCustomTableCode() {
        return "EIR_SUB_DUCT_SEGMENT";
    }

    SubDuctSegmentTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
