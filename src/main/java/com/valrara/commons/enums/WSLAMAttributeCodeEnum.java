/*
 * Holds a single constant, NONE, whose code string is also "NONE".
 */
package com.valrara.commons.enums;

public enum WSLAMAttributeCodeEnum {    
    NONE("NONE");

    private final String code;

    WSLAMAttributeCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return(code);
    }
}
