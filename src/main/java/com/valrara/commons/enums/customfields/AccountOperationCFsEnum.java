package com.valrara.commons.enums.customfields;

/**
 * No code field is stored, so each constant's name() is its only string form.
 */
public enum AccountOperationCFsEnum {
    BILLING_ACCOUNT_NUMBER, // the code of the billing account the operation belongs to
}
