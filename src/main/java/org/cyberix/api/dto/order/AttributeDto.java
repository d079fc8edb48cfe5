/*
 * Holds one attribute of an order as five text elements for JAXB: code, value, unit, component id
 * and attribute type. It has no root element of its own, so it is written only as part of another
 * mapped class. No value is parsed or checked, and a missing element leaves its field null.
 */
package org.cyberix.api.dto.order;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeDto implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Code")
	private String code;

	@XmlElement(name = "Value")
	private String value;

	@XmlElement(name = "Unit")
	private String unit;

	@XmlElement(name = "Component_Id")
	private String componentId;

	@XmlElement(name = "Attribute_Type")
	private String attributeType;

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}
}
