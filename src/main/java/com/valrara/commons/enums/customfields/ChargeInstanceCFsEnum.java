package com.valrara.commons.enums.customfields;

/**
 * Names only. Renaming a constant changes the string name() returns for it, including the TARIFF
 * pair.
 */
public enum ChargeInstanceCFsEnum {
    //used to store the netTariff
    TARIFF,
    //used to store the grossTariff
    TARIFF_WITH_TAX,
    SERVICE_CODE,
    SERVICE_PARAMETERS,
    TRANSDATE_TO,
    FILENAME,
    NOTES,
    CHARGE_REFERENCE,
    REBATE_FROM_DATE, //Should be a rebate from the original date of the time the earlier offset charge was applied.
    REBATE_TO_DATE, //Should be a rebate from the original date of the time the earlier offset charge was applied.
    CHARGE_TYPE, //STD or FIX
    CHARGE_CODE, //charge pricing rules plan code
}
