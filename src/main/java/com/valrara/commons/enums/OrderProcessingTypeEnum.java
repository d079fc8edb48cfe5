package com.valrara.commons.enums;

/**
 * How an order is to be processed: created, reprocessed or released.
 */
public enum OrderProcessingTypeEnum {
    CREATE, REPROCESS, RELEASE
}
