package com.valrara.commons.enums.customfields;

/**
 * No code field is stored, so each constant's name() is its only string form.
 */
public enum BillingAccountCFsEnum {
    OAO_ID, //IM only
    SERVICE_TYPE, //B2C //B2B //NEVER-ON-BILL
    HUB_DIRECTORY,
    BILL_DELIVERY_TYPE, //POST / EMAIL
    CATEGORY,
    PROFILE,
}
