/*
 * Lists access attribute codes. Each getCode() string matches its constant name except for the two
 * barcode constants.
 */
package com.valrara.commons.enums;

public enum UGAccessAttributeCodeEnum {
    EXCHANGE("EXCHANGE"),
    REGION("REGION"), 
    DENSITY("DENSITY"),
    RANGE_START("RANGE_START"),
    RANGE_END("RANGE_END"),
    NEW_RANGE_START("NEW_RANGE_START"),
    NEW_RANGE_END("NEW_RANGE_END"),
    CLASS_OF_SERVICE("CLASS_OF_SERVICE"),
    EF("EF"),
    AF("AF"),
    SLA("SLA"),
    BANDWIDTH("BANDWIDTH"),
    A_END_ARD_ID("A_END_ARD_ID"),
    B_END_ARD_ID("B_END_ARD_ID"),
    ORDER_TYPE("ORDER_TYPE"),
    EGRESS_GROUP("EGRESS_GROUP"),
    /**
     * The code drops the _POLE suffix, so BARCODE_POLE gives "BARCODE" and NEW_BARCODE_POLE gives
     * "NEW_BARCODE". Match these by getCode(), not by name().
     */
    BARCODE_POLE("BARCODE"),
    NEW_BARCODE_POLE("NEW_BARCODE"),
    CUSTOMER_SITE_REFERENCE("CUSTOMER_SITE_REFERENCE");

    private final String code;

    UGAccessAttributeCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return(code);
    }
}
