/*
 * Column labels of the EIR_SUB_ASSOCIATION custom table, read through getLabel. The static
 * getCustomTableCode gives the table code.
 */
package com.valrara.commons.enums.customtables;

public enum AssociationCustomTableEnum {

    ID("id"),
    SUBSCRIPTION_ID("subscription_id"),
    /**
     * The label is assoc_end, a column separate from assoc_end_date.
     */
    ASSOCEND("assoc_end"),
    ASSOCSTART("assoc_start_date"),
    ASSOC_END_DATE("assoc_end_date"),
    ;

    private final String label;
    public static String getCustomTableCode(){ return "EIR_SUB_ASSOCIATION"; }

    AssociationCustomTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
