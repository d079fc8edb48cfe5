/*
 * Three bill delivery format choices: old, new, or all formats.
 */
package com.valrara.commons.enums;

public enum BillDeliveryFormat {
    OLD_FORMAT, NEW_FORMAT, ALL_FORMATS
}
