package com.valrara.commons.enums;

/**
 * Enumeration representing the value attributes of an agreement entity.
 * <p>
 * This enum defines the fields used to describe the terms of an agreement.
 * </p>
 */
public enum AgreementValueAttributeEnum {

    /** Minimum term duration. */
    minTerm,

    /** Notice-to-cease period. */
    noticeCeasePeriod,

    /** Cease function name. */
    ceaseFunction;
}
