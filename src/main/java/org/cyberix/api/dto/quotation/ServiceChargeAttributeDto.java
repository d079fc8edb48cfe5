/*
 * Holds a code and value pair for JAXB, built either by JAXB through the no-argument constructor
 * or in code through the two-argument one. With no setters, the pair does not change after
 * construction except through JAXB's field access.
 */
package org.cyberix.api.dto.quotation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A service attribute: a service parameter and its value
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceChargeAttributeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "Code")
    private String code;

    @XmlElement(name = "Value")
    private String value;

    public ServiceChargeAttributeDto() {
    }

    public ServiceChargeAttributeDto(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
