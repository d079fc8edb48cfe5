/*
 * Three suffix constants whose name() includes the leading underscore, for example "_RC".
 */
package com.valrara.commons.enums.customfields;

public enum ChargeInstanceCodeSuffixEnum {
    _RC,
    _NRC,
    _COW
}
