/*
 * Pairs each attribute field constant with the tag text used in XML or CSV, which getTagName
 * returns unchanged.
 */
package com.valrara.commons.enums;

/**
 * Enum representing XML/CSV tags for attributes.
 */
public enum AttributeTagEnum {

    CODE("Code"),
    VALUE("Value"),
    UNIT("Unit"),
    COMPONENT_ID("Component_Id"),
    ATTRIBUTE_TYPE("Attribute_Type");

    private final String tagName;

    AttributeTagEnum(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
}
