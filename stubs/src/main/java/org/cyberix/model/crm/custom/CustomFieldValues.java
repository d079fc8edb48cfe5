// Stand-in for the platform class org.cyberix.model.crm.custom.CustomFieldValues: the custom-field values of an
// entity, stored as JSON text {"CODE":[{"string":"v"}]} in its cf_values column.
package org.cyberix.model.crm.custom;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.crm.EntityReferenceWrapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CustomFieldValues implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, List<CustomFieldValue>> valuesByCode = new LinkedHashMap<>();

    /** The value of a code: the unversioned one, or the version of highest priority. */
    public Object getValue(String code) {
        List<CustomFieldValue> values = valuesByCode.get(code);
        if (values == null || values.isEmpty()) {
            return null;
        }
        CustomFieldValue best = values.get(0);
        for (CustomFieldValue value : values) {
            if (value.getPriority() > best.getPriority()) {
                best = value;
            }
        }
        return best.getValue();
    }

    /** The values of each code, versions included; changes to the lists are changes to these values. */
    public Map<String, List<CustomFieldValue>> getValuesByCode() {
        return valuesByCode;
    }

    /** Adds a version of the value over the period; a negative priority ranks it above the existing versions. */
    public void setValue(String code, DatePeriod period, Integer priority, Object value) {
        List<CustomFieldValue> values = valuesByCode.computeIfAbsent(code, c -> new ArrayList<>());
        CustomFieldValue version = new CustomFieldValue(value);
        version.setPeriod(period);
        version.setPriority(priority != null && priority >= 0 ? priority : values.stream().mapToInt(CustomFieldValue::getPriority).max().orElse(0) + 1);
        values.add(version);
    }

    public void setValue(String code, Object value) {
        List<CustomFieldValue> values = new ArrayList<>();
        values.add(new CustomFieldValue(value));
        valuesByCode.put(code, values);
    }

    public String toJson() {
        ObjectNode root = MAPPER.createObjectNode();
        for (Map.Entry<String, List<CustomFieldValue>> entry : valuesByCode.entrySet()) {
            ArrayNode array = root.putArray(entry.getKey());
            for (CustomFieldValue value : entry.getValue()) {
                ObjectNode node = array.addObject();
                if (value.getPeriod() != null) {
                    if (value.getPeriod().getFrom() != null) node.put("from", value.getPeriod().getFrom().toInstant().toString());
                    if (value.getPeriod().getTo() != null) node.put("to", value.getPeriod().getTo().toInstant().toString());
                    node.put("priority", value.getPriority());
                }
                Object v = value.getValue();
                if (v instanceof String) node.put("string", (String) v);
                else if (v instanceof Long) node.put("long", (Long) v);
                else if (v instanceof Double) node.put("double", (Double) v);
                else if (v instanceof java.math.BigDecimal) node.put("double", (java.math.BigDecimal) v);
                else if (v instanceof Boolean) node.put("boolean", (Boolean) v);
                else if (v instanceof Date) node.put("date", ((Date) v).toInstant().toString());
                else if (v instanceof List) node.set("listString", MAPPER.valueToTree(v));
                else if (v instanceof Map) node.set("mapString", MAPPER.valueToTree(v));
                else if (v instanceof EntityReferenceWrapper) node.set("entity", MAPPER.valueToTree(v));
            }
        }
        return root.toString();
    }

    public static CustomFieldValues fromJson(String json) {
        CustomFieldValues cfValues = new CustomFieldValues();
        if (json == null || json.isBlank()) {
            return cfValues;
        }
        try {
            JsonNode root = MAPPER.readTree(json);
            for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> entry = it.next();
                List<CustomFieldValue> values = new ArrayList<>();
                for (JsonNode node : entry.getValue()) {
                    CustomFieldValue value = new CustomFieldValue();
                    if (node.has("from") || node.has("to")) {
                        value.setPeriod(new DatePeriod(date(node.get("from")), date(node.get("to"))));
                        value.setPriority(node.path("priority").asInt());
                    }
                    if (node.has("string")) value.setValue(node.get("string").asText());
                    else if (node.has("long")) value.setValue(node.get("long").asLong());
                    else if (node.has("double")) value.setValue(node.get("double").asDouble());
                    else if (node.has("boolean")) value.setValue(node.get("boolean").asBoolean());
                    else if (node.has("date")) value.setValue(date(node.get("date")));
                    else if (node.has("listString")) value.setValue(MAPPER.convertValue(node.get("listString"), List.class));
                    else if (node.has("mapString")) value.setValue(MAPPER.convertValue(node.get("mapString"), Map.class));
                    else if (node.has("entity")) value.setValue(MAPPER.convertValue(node.get("entity"), EntityReferenceWrapper.class));
                    values.add(value);
                }
                cfValues.valuesByCode.put(entry.getKey(), values);
            }
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid custom field values: " + json, e);
        }
        return cfValues;
    }

    private static Date date(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isNumber()) {
            return new Date(node.asLong());
        }
        String text = node.asText();
        return text.length() == 10 ? new Date(java.sql.Date.valueOf(text).getTime()) : Date.from(Instant.parse(text));
    }

    /** Maps the values to the cf_values text column. */
    @Converter
    public static class JsonConverter implements AttributeConverter<CustomFieldValues, String> {

        @Override
        public String convertToDatabaseColumn(CustomFieldValues attribute) {
            return attribute == null || attribute.valuesByCode.isEmpty() ? null : attribute.toJson();
        }

        @Override
        public CustomFieldValues convertToEntityAttribute(String dbData) {
            return dbData == null ? null : fromJson(dbData);
        }
    }
}
