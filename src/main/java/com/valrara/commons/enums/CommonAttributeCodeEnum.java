package com.valrara.commons.enums;

/**
 * Enumeration for common attribute codes.
 */
public enum CommonAttributeCodeEnum {

    /** Generic amount attribute code. */
    AMOUNT("AMOUNT"),

    /** Rebate period start date attribute code. */
    REBATE_FROM_DATE("REBATE_FROM_DATE"),

    /** Rebate period end date attribute code. */
    REBATE_TO_DATE("REBATE_TO_DATE"),

    /** Rebate amount attribute code. */
    REBATE_AMOUNT("REBATE_AMOUNT");

    private final String code;

    CommonAttributeCodeEnum(String code) {
        this.code = code;
    }

    /**
     * @return the string code representation of this enum.
     */
    public String getCode() {
        return code;
    }
}
