package com.valrara.commons.enums;

/**
 * Enumeration representing possible qualifier components of an action.
 * <p>
 * These values are used to further describe or refine the nature of an action
 * </p>
 */
public enum ActionQualifierEnum {

    /** APR qualifier. */
    APR,

    /** DPR qualifier. */
    DPR,

    /** FAILED_INSTALL qualifier. */
    FAILED_INSTALL,

    /** TOS qualifier. */
    TOS,

    /** CX qualifier. */
    CX;
}
