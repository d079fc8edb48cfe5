/*
 * Order custom field codes; OrderApi stores each under the constant's name().
 */
package com.valrara.commons.enums.customfields;

public enum OrderCFsEnum {
    ORDER_REF_ID,
    ORDER_ORIGINAL_MESSAGE,
    SERVICE_IDS,
}
