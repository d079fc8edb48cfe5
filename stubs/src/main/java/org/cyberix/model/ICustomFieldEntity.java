// Stand-in for the platform class org.cyberix.model.ICustomFieldEntity: an entity with custom-field values.
package org.cyberix.model;

import org.cyberix.model.crm.custom.CustomFieldValues;

public interface ICustomFieldEntity {

    CustomFieldValues getCfValues();

    void setCfValues(CustomFieldValues cfValues);

    /** The values, an empty set when there are none. */
    default CustomFieldValues getCfValuesNullSafe() {
        return getCfValues() == null ? new CustomFieldValues() : getCfValues();
    }

    default Object getCfValue(String code) {
        return getCfValues() == null ? null : getCfValues().getValue(code);
    }

    /** Replaces the value; a new CustomFieldValues object, so that the change is seen as dirty. */
    default void setCfValue(String code, Object value) {
        CustomFieldValues values = CustomFieldValues.fromJson(getCfValues() == null ? null : getCfValues().toJson());
        values.setValue(code, value);
        setCfValues(values);
    }
}
