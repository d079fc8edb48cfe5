package com.valrara.commons.enums;

/**
 * Enumeration representing possible qualifier components of an end.
 * <p>
 * These values are used to give more information, or identify, the end
 * </p>
 */
public enum EndEnum {

    /** A End. */
    A,

    /** B End. */
    B,

    /** C End. */
    C,

    /** F End. */
    F,

    /** X End. */
    X;
}
