package org.cyberix.api.commons;

/**
 * Types of records contained within a file
 */
public enum FileRecordsTypeEnum {
    /**
     * Represents all the records in a file
     */
    ALL,
    /**
     * Represents only the successful records in a file.
     */
    SUCCESSFUL,
    /**
     * Represents only the rejected records in a file.
     */
    REJECTED
}
