/*
 * Five plain constants with no fields. name() is the only text each one carries.
 */
package com.valrara.commons.enums.customfields;

public enum InvoiceCFsEnum {
    PAYMENTS_ADJUSTMENTS,
    LAST_INVOICE_AMOUNT,
    E_BILL_FILENAME,
    E_BILL_COPIED_TO_HUB,
    PACKAGED
}
