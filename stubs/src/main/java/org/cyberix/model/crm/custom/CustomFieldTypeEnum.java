// Stand-in for the platform class org.cyberix.model.crm.custom.CustomFieldTypeEnum.
package org.cyberix.model.crm.custom;

public enum CustomFieldTypeEnum {
    STRING, LONG, DOUBLE, BOOLEAN, DATE, LIST, ENTITY
}
