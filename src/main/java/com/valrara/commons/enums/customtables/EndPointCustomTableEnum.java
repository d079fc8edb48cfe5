/*
 * Column labels of the EIR_SUB_ENDPOINT custom table, read through getLabel. The static
 * getCustomTableCode gives the table code.
 */
package com.valrara.commons.enums.customtables;

public enum EndPointCustomTableEnum {

    ID("id"),
    SUBSCRIPTION_ID("subscription_id"),
    /**
     * The label is ep_end, a column separate from ep_end_date.
     */
    EP_END("ep_end"),
    EP_START("ep_start_date"),
    EP_END_DATE("ep_end_date"),
    EP_TYPE("ep_type"),
    WORKPLACE_ZONE("workplace_zone"),
    EXCHANGE_CODE("exchange_code"),
    ;

    private final String label;
    public static String getCustomTableCode(){ return "EIR_SUB_ENDPOINT"; }

    EndPointCustomTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
