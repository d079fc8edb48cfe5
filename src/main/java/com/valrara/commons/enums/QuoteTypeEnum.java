/*
 * Quote types whose codes equal their constant names; fromCode matches a code exactly and is
 * case-sensitive.
 */
package com.valrara.commons.enums;

public enum QuoteTypeEnum {

    SINGLE("SINGLE"),
    MULTIBW("MULTIBW"),
    MULTICOS("MULTICOS");

    private final String code;

    QuoteTypeEnum(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }
    public static QuoteTypeEnum fromCode(String code) {
        for (QuoteTypeEnum type : values()) {
            if (type.code.equals(code)) return type;
        }
        // Reached for null, unknown or differently cased codes, e.g. "single".
        throw new IllegalArgumentException("Unknown QuoteTypeEnum code: " + code);
    }
}
