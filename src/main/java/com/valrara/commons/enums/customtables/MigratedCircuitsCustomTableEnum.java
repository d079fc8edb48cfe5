/*
 * Maps each of seven constants to a fixed lowercase label via getLabel, with one static code
 * string from getCustomTableCode for the whole enum.
 */
package com.valrara.commons.enums.customtables;

public enum MigratedCircuitsCustomTableEnum {
    ID("id"),
    SUBSCRIPTION_CODE("subscription_code"),
    SUBSCRIPTION_START_DATE("subscription_start_date"),
    SUBSCRIPTION_END_ENGAGEMENT_DATE("subscription_end_engagement_date"),
    SPECIALLY_ASSESSED_RENTAL("specially_assessed_rental"),
    NEXT_CHARGE_DATE("next_charge_date"),
    /**
     * The list ends here without a trailing comma, so appending a constant needs a comma added
     * after this one.
     */
    CHARGED_TO_DATE("charged_to_date")
    ;

    private final String label;
    public static String getCustomTableCode() {
        return "EIR_MIGRATED_CIRCUITS";
    }

    MigratedCircuitsCustomTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
