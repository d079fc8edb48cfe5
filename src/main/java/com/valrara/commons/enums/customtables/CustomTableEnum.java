package com.valrara.commons.enums.customtables;

/**
 * Custom tables of the module's imported files: the stage table a file is loaded into and the valid table its records
 * are activated into.
 */
public enum CustomTableEnum {
    EIR_OR_TARIFF_STAGE("EIR_OR_TARIFF_STAGE"),
    EIR_OR_TARIFF("EIR_OR_TARIFF"),
    EIR_OR_CDR_STAGE("EIR_OR_CDR_STAGE"),
    EIR_OR_TAX_MAPPING_STAGE("EIR_OR_TAX_MAPPING_STAGE"),
    ;

    private final String code;

    CustomTableEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
