// Stand-in for the platform class org.cyberix.model.crm.custom.CustomFieldValue: one (possibly versioned) value.
package org.cyberix.model.crm.custom;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.crm.EntityReferenceWrapper;

public class CustomFieldValue implements java.io.Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private DatePeriod period;
    private int priority;
    private String stringValue;
    private Long longValue;
    private Double doubleValue;
    private Boolean booleanValue;
    private Date dateValue;
    private List<String> listStringValue;
    private Map<String, String> mapStringValue;
    private EntityReferenceWrapper entityReferenceValue;

    public CustomFieldValue() {
    }

    public CustomFieldValue(Object value) {
        setValue(value);
    }

    /** The value held, whatever its type. */
    public Object getValue() {
        if (stringValue != null) return stringValue;
        if (longValue != null) return longValue;
        if (doubleValue != null) return doubleValue;
        if (booleanValue != null) return booleanValue;
        if (dateValue != null) return dateValue;
        if (listStringValue != null) return listStringValue;
        if (mapStringValue != null) return mapStringValue;
        return entityReferenceValue;
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        stringValue = null; longValue = null; doubleValue = null; booleanValue = null; dateValue = null;
        listStringValue = null; mapStringValue = null; entityReferenceValue = null;
        if (value instanceof String) stringValue = (String) value;
        else if (value instanceof Long || value instanceof Integer) longValue = ((Number) value).longValue();
        else if (value instanceof Number) doubleValue = ((Number) value).doubleValue();
        else if (value instanceof Boolean) booleanValue = (Boolean) value;
        else if (value instanceof Date) dateValue = (Date) value;
        else if (value instanceof List) listStringValue = (List<String>) value;
        else if (value instanceof Map) mapStringValue = (Map<String, String>) value;
        else if (value instanceof EntityReferenceWrapper) entityReferenceValue = (EntityReferenceWrapper) value;
        else if (value != null) throw new IllegalArgumentException("Unsupported custom field value " + value.getClass());
    }

    /** A copy sharing the value and the period. */
    @Override
    public CustomFieldValue clone() {
        try {
            return (CustomFieldValue) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map value itself (changes to it are changes to this value), or null. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Map<String, Object> getMapValue() { return (Map) mapStringValue; }
    public void setMapValue(Map<String, Object> mapValue) { setValue(mapValue); }
    public DatePeriod getPeriod() { return period; }
    public void setPeriod(DatePeriod period) { this.period = period; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
}
