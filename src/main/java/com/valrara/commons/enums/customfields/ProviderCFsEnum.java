/*
 * Five plain constants with no fields, each carrying only its name.
 */
package com.valrara.commons.enums.customfields;

public enum ProviderCFsEnum {
    ENGAGEMENT_DURATION,
    MIGRATION_MATRIX,
    EXCHANGE_DETAILS,
    OMS_MIN_TERM,
    WPZ
}
