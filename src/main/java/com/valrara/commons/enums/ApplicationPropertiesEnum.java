package com.valrara.commons.enums;

import org.cyberix.commons.utils.ParamBeanFactory;

/**
 * Application properties used by the module, read from the platform's properties.
 */
public enum ApplicationPropertiesEnum {

    INVOICE_PACKAGING_JOB_CURRENT_SEQUENCE_NUMBER("invoice.packaging.job.current.sequence.number"),
    INVOICE_PACKAGING_JOB_SEQUENCE_SIZE("invoice.packaging.job.sequence.size"),
    DOWNLOAD_MAX_FILE_SIZE_MEGA_BYTE("download.max.file.size.mega.byte");

    private final String key;

    ApplicationPropertiesEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the current value of the property, or null when it is not set.
     */
    public String getProperty() {
        return ParamBeanFactory.getAppScopeInstance().getProperty(key, null);
    }
}
