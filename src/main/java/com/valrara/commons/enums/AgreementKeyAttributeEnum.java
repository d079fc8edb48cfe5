package com.valrara.commons.enums;

/**
 * Enumeration representing the key attributes of an agreement entity.
 * <p>
 * This enum defines the core fields required to uniquely identify and describe an agreement.
 * </p>
 */
public enum AgreementKeyAttributeEnum {

    /** Customer of interest. */
    Customer,

    /** Offer the agreement applies to. */
    Offer,

    /** Start date. */
    startDate,

    /** End date. */
    endDate,

    /** Migration code. */
    migrationCode;
}
