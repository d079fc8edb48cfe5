package com.valrara.commons.enums;

/**
 * Enum to determine the eBill type.
 * TRAFFIC => traffic only
 * NON_TRAFFIC => non-traffic only
 * ALL => no segregation
 */

public enum EbillTypeEnum {
    TRAFFIC,
    NON_TRAFFIC,
    ALL
}
