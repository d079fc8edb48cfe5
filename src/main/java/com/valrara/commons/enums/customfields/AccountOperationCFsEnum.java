package com.valrara.commons.enums.customfields;

/**
 * Custom fields of account operations; the constant's name is the field code.
 */
public enum AccountOperationCFsEnum {
    BILLING_ACCOUNT_NUMBER
}
