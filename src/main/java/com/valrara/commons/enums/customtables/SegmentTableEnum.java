/*
 * Four constants each carry a fixed label from getLabel, and the static getCustomTableCode returns
 * a single code string for the enum.
 */
package com.valrara.commons.enums.customtables;

public enum SegmentTableEnum {
    ID("id"),
    SEGMENT_CODE("segment_code"),
    SEGMENT_DIAMETER("segment_diameter"),
    SEGMENT_LENGTH("segment_length"),
    ;

    private final String label;
    public static String getCustomTableCode() { return "EIR_SEGMENT";}

    SegmentTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
