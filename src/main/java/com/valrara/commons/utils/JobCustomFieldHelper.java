package com.valrara.commons.utils;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.util.ResourceBundle;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;

/**
 * Utility class for creating JobInstance custom field templates.
 */
public final class JobCustomFieldHelper {

    // Private constructor to prevent instantiation
    private JobCustomFieldHelper() {
    }

    /**
     * Creates execution configuration custom fields (nbRuns, waitingMillis, batchSize)
     * for use in job classes.
     *
     * @param appliesTo the appliesTo value
     * @param resourceMessages the resource bundle for message descriptions
     * @return a map of field codes to CustomFieldTemplate objects
     */
    public static Map<String, CustomFieldTemplate> createExecutionConfigFields(final String appliesTo, final ResourceBundle resourceMessages) {
        // Map keys equal each template's code, so callers can look up a field by its code.
        // Positions 0, 1 and 2 set the order of the fields on screen.
        final Map<String, CustomFieldTemplate> fields = new HashMap<>();

        // nbRuns: defaults to -1
        fields.put("nbRuns",
            createCustomField("nbRuns", appliesTo, "jobExecution.nbRuns", resourceMessages,
                CustomFieldTypeEnum.LONG, "-1", false, null, 0));

        // waitingMillis: defaults to 0
        fields.put("waitingMillis",
            createCustomField("waitingMillis", appliesTo, "jobExecution.waitingMillis", resourceMessages,
                CustomFieldTypeEnum.LONG, "0", false, null, 1));

        // batchSize: required, defaults to 10000
        fields.put("batchSize",
            createCustomField("batchSize", appliesTo, "jobExecution.batchSize", resourceMessages,
                CustomFieldTypeEnum.LONG, "10000", true, null, 2));

        return fields;
    }

    /**
     * Creates a single custom field template with the specified parameters.
     *
     * @param code the field code
     * @param appliesTo the appliesTo value
     * @param descriptionKey the message key for the field description
     * @param resourceMessages the resource bundle for message descriptions
     * @param fieldType the type of the field
     * @param defaultValue the default value for the field
     * @param valueRequired whether the field is required
     * @param maxValue the maximum value (null for no limit)
     * @param fieldPosition the position of the field in the GUI
     * @return a configured CustomFieldTemplate object
     */
    public static CustomFieldTemplate createCustomField(final String code, final String appliesTo, final String descriptionKey, final ResourceBundle resourceMessages,
                                                        final CustomFieldTypeEnum fieldType, final String defaultValue, final boolean valueRequired,
                                                        final Long maxValue, final int fieldPosition) {
        // Every template built here is active. Its description comes from the bundle, looked up by
        // descriptionKey.
        final CustomFieldTemplate field = new CustomFieldTemplate();

        field.setCode(code);
        field.setAppliesTo(appliesTo);
        field.setActive(true);

        field.setDescription(resourceMessages.getString(descriptionKey));
        field.setFieldType(fieldType);
        field.setValueRequired(valueRequired);
        field.setMaxValue(maxValue);
        field.setDefaultValue(defaultValue);

        // With fieldPosition 2 this gives
        // "tab:Configuration:0;fieldGroup:Configuration:0;field:2". All fields share one tab and
        // group, so the last number alone sets their order.
        field.setGuiPosition("tab:Configuration:0;fieldGroup:Configuration:0;field:" + fieldPosition);

        return field;
    }
}
