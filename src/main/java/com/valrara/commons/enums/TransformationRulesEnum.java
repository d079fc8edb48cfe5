package com.valrara.commons.enums;

/**
 * Offer types whose tariff files the module imports, as the offer categories name them (custom field offerType,
 * compared without case). Each has its transformation rules (see TransformationRulesHandler).
 */
public enum TransformationRulesEnum {
    MISC,
    IN,
    TL,
    X25,
    WLR
}
