/*
 * Column labels of the EIR_QUOTATION_REQUEST custom table, read through getLabel. Each row holds a
 * request with its date, its response, and an error code and message.
 */
package com.valrara.commons.enums.customtables;

public enum QuotationRequestCustomTableEnum {

    ID("id"),
    REQUEST_DATE("request_date"),
    REQUEST("request"),
    RESPONSE("response"),
    ERROR_CODE("error_code"),
    ERROR_MESSAGE("error_message"),
    ;

    private final String label;
    public static String getCustomTableCode(){ return "EIR_QUOTATION_REQUEST"; }

    QuotationRequestCustomTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
