/*
 * Holds two constants, each with a fixed string label from getLabel, plus one static code string
 * from getCustomTableCode shared by both.
 */
package com.valrara.commons.enums.customtables;

public enum MigratedCircuitWhitelistCustomTableEnum {

    ID("id"),
    SUBSCRIPTION_CODE("subscription_code")
    ;

    MigratedCircuitWhitelistCustomTableEnum(String label) { this.label = label;}

    private final String label;
    public static String getCustomTableCode() { return "EIR_MIGRATED_CIRCUIT_WHITELIST";}
    public String getLabel() { return label;}

}
