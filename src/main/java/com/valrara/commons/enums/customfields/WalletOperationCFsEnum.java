package com.valrara.commons.enums.customfields;

/**
 * CHARGE_REFERENCE, TRANSDATE_TO and the two REBATE_ dates share names with ChargeInstanceCFsEnum,
 * so name() gives identical strings in both.
 */
public enum WalletOperationCFsEnum {
    UPDATING_USER,
    CHARGE_REFERENCE, //At generation of the corresponding AccountOperation Description field is made up of "activation date - Number of the billing code - full Description of the billing code - Calling party number - Called party number" if such info is available.
    TARIFF_ID,
    TARIFF_TO_APPLY,
    TARIFF_PLAN_ID,
    TRANSDATE_TO,
    CALL_INFORMATION,
    REBATE_FROM_DATE, //Should be a rebate from the original date of the time the earlier offset charge was applied.
    REBATE_TO_DATE //Should be a rebate from the original date of the time the earlier offset charge was applied.
}
