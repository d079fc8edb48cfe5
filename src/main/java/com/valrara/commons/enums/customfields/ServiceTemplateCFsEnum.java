package com.valrara.commons.enums.customfields;

/**
 * No label field is stored, so name() is each constant's only string form.
 */
public enum ServiceTemplateCFsEnum {

    SUBSCRIBER_PREFIX,
    SERVICE_TYPE,
    MIGRATION_CODE,
    MAX_QUANTITY,
    PRODUCT_SET,
    APPLY_IN_ADVANCE,
    MULTIPLE_INSTANCES,
    MAX_INSTANCES,
    MULTIPLE_INSTANCE_UNIQUE_ATTRIBUTES,
    PRODUCT_FAMILY,
    RATING_FUNCTION,

    /**
     * charge types string separated by semi-colon eg "RC;COW"
     */
    CHARGE_TYPES
}
