/*
 * Eleven plain constants with no fields or methods, so any string form of them comes from name().
 */
package com.valrara.commons.enums.customfields;

public enum MigrationCFEnum {
    MIG_FROM,
    MIG_TO,
    RANK_DIFF,
    EVENT,
    APPLY_MT_ON_PREVIOUS,
    CONNECTION_CHARGE_ON,
    RESET_ENGAGEMENT,
    BILL_CODE_TO_APPLY,
    APPLY_CEASE_CHARGE,
    RESET_ORDER_CLASS,
    ORDER_CLASSIFICATION

}
