// Stand-in for the platform class org.cyberix.model.crm.CustomFieldTemplate: the definition of a custom field.
package org.cyberix.model.crm;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cyberix.model.crm.custom.CustomFieldTypeEnum;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class CustomFieldTemplate {

    private String code;
    private String appliesTo;
    private boolean active;
    private String description;
    private CustomFieldTypeEnum fieldType;
    private boolean valueRequired;
    private Long maxValue;
    private String defaultValue;
    private String guiPosition;

    /** The value of a text as this field's type. */
    public Object parseValue(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        switch (fieldType) {
        case LONG:
            return Long.valueOf(text);
        case DOUBLE:
            return Double.valueOf(text);
        case BOOLEAN:
            return Boolean.valueOf(text);
        case DATE:
            return java.sql.Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text.replace('T', ' '));
        default:
            return text;
        }
    }

    /** The values of a multi-value (matrix) field, held in one text: here a JSON object, column to value. */
    public Map<String, Object> deserializeMultiValue(String text, Map<String, Object> mapInfo) {
        try {
            return text == null || text.isEmpty() ? new LinkedHashMap<>() : new ObjectMapper().readValue(text, new TypeReference<LinkedHashMap<String, Object>>() {
            });
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid multi-value of " + code + ": " + text, e);
        }
    }

    public String serializeMultiValue(Map<String, Object> values) {
        try {
            return new ObjectMapper().writeValueAsString(values);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public void setAppliesTo(String appliesTo) { this.appliesTo = appliesTo; }
    public void setActive(boolean active) { this.active = active; }
    public void setDescription(String description) { this.description = description; }
    public void setFieldType(CustomFieldTypeEnum fieldType) { this.fieldType = fieldType; }
    public void setValueRequired(boolean valueRequired) { this.valueRequired = valueRequired; }
    public void setMaxValue(Long maxValue) { this.maxValue = maxValue; }
    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
    public void setGuiPosition(String guiPosition) { this.guiPosition = guiPosition; }
}
