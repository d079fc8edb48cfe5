package com.valrara.commons.enums;

/**
 * Enum for the minimum term attribute names.
 */
public enum MinTermAttributeNamesEnum {
    START_DATE,
    END_DATE,
    OAO,
    PRODUCT_CODE,
    MINIMUM_TERM_PERIOD,
    NOTICE_CEASE_PERIOD
}
