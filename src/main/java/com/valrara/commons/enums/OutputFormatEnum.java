package com.valrara.commons.enums;

/**
 * Output file formats supported by the application
 *
 */
public enum OutputFormatEnum {

    /**
     * Comma-Separated File
     */
    CSV,

    /**
     * XML Document
     */
    XML
}
