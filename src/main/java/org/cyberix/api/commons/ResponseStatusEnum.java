package org.cyberix.api.commons;

/**
 * <p>
 * Enum to reference Response Status Enum
 */
public enum ResponseStatusEnum {

    /**
     * This status is used when the operation has succeeded
     */
    SUCCESS,

    /**
     * This status is used when the operation goes wrong
     */
    FAILURE
}
