/*
 * Eleven plain constants with no fields. RANGE_START and MULTI_SERVICE_ID also appear as constant
 * names in ServiceInstanceIdentifierAttributesCFsEnum and ServiceParametersCFEnum.
 */
package com.valrara.commons.enums.customfields;

public enum ServiceInstanceCFsEnum {
    ITEM_COMPONENT_ID,
    MULTI_SERVICE_ID,
    MIGRATION_CODE,
    APPLY_IN_ADVANCE,
    XREF_SERVICE_ID,
    RENTAL_LIABILITY_DATE,
    RANGE_START,
    RANGE_END,
    SERVICE_UNIQUE_IDENTIFIER,
    RENTAL_SLA_PREMIUM_LIABILITY_DATE,
    SERVICE_PARAMETERS;
}
