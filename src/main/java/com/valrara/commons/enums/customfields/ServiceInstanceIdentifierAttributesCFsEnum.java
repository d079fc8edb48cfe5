/*
 * Maps identifier patterns built from angle-bracketed placeholders back to their constants,
 * ignoring case; one pattern joins two placeholders with a semicolon. A map filled at class load
 * keys each constant by its upper-cased pattern, and non-blank input is upper-cased before the
 * lookup.
 */
package com.valrara.commons.enums.customfields;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.commons.utils.StringUtils;

public enum ServiceInstanceIdentifierAttributesCFsEnum {
	COMPONENT_ID("<COMPONENT_ID>"),
	MULTI_SERVICE_ID("<MULTI_SERVICE_ID>"),
	RANGE_START("<RANGE_START>"),
	RANGE_START_RANGE_END("<RANGE_START>;<RANGE_END>");
	
	private static final Map<String, ServiceInstanceIdentifierAttributesCFsEnum> _values = new HashMap<String, ServiceInstanceIdentifierAttributesCFsEnum>();
	
	static {
        for (ServiceInstanceIdentifierAttributesCFsEnum choice : values()) {
            _values.put(choice.attribute.toUpperCase(), choice);
        }
    }
	
	private final String attribute;
	
	private ServiceInstanceIdentifierAttributesCFsEnum(String attribute) {
        this.attribute = attribute;
    }
	
	/**
	 * Matches the pattern text, not the constant name: "<range_start>" gives true but
	 * "RANGE_START" gives false. Blank input gives false.
	 */
	public static boolean contains(String value) {
        return ((StringUtils.isBlank(value) == false) && _values.containsKey(value.toUpperCase()));
    }
	
	public static ServiceInstanceIdentifierAttributesCFsEnum valueOfIgnoreCase(String attribute) {
        // Blank input is not upper-cased and matches no key, because every key contains angle
        // brackets, so the result is null.
        if (StringUtils.isBlank(attribute) == false) {
            attribute = attribute.toUpperCase();
        }
        return(_values.get(attribute));
    }

    public String getAttribute() {
        return attribute;
    }
}
