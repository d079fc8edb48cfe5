package com.valrara.commons.enums;

/**
 * Enum representing the XML (or CSV header) association fields used
 * to define relationships between circuits or service points.
 *
 * <p>
 * These fields describe how one circuit or end point is associated
 * with another.
 * </p>
 */
public enum AssociationTagEnum {

    /**
     * Identifier of another circuit that this circuit is associated with.
     */
    ASSOCIATED_CIRCUIT_ID("Associated_Circuit_Id"),

    /**
     * Indicates the association end.
     */
    ASSOCIATION_END("Association_End");

    private final String tagName;

    AssociationTagEnum(String tagName) {
        this.tagName = tagName;
    }

    /**
     * @return the corresponding XML tag or CSV column name.
     */
    public String getTagName() {
        return tagName;
    }
}
