/*
 * Eleven constants each carry a fixed lowercase label returned by getLabel, and getCustomTableCode
 * returns one static code string for the whole enum.
 */
package com.valrara.commons.enums.customtables;

public enum SubDuctTariffTableEnum {
    ID("id"),
    SEGMENT_ID("segment_id"),
    BILLING_ACCOUNT_ID("billing_account_id"),
    SUBSCRIPTION_ID("subscription_id"),
    SEGMENT_AREA("segment_area"),
    /**
     * The whole-area label and the two part labels are separate constants, and nothing in this
     * enum links their values.
     */
    SEGMENT_AREA_PART1("segment_area_part1"),
    SEGMENT_AREA_PART2("segment_area_part2"),
    CONFIGURED_PRICE("configured_price"),
    CALCULATED_PRICE_PART1("calculated_price_part1"),
    CALCULATED_PRICE_PART2("calculated_price_part2"),
    BILLING_DATE("billing_date"),
    ;

    private final String label;
    public static String getCustomTableCode() {
        return "EIR_SUB_DUCT_TARIFF";
    }

    SubDuctTariffTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
