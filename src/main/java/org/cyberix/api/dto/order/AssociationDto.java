/*
 * Holds an associated circuit id and an association end as plain strings, bound through the fields
 * to the XML elements Associated_Circuit_Id and Association_End.
 */
package org.cyberix.api.dto.order;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AssociationDto implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * required=true marks the element as required in a generated schema, but JAXB does not reject
	 * a missing element on its own while unmarshalling, so this field can still be null.
	 */
	@XmlElement(name = "Associated_Circuit_Id", required=true)
	private String associatedCircuitId;
	
	@XmlElement(name = "Association_End", required = true)
	private String associationEnd;

	public String getAssociatedCircuitId() {
		return associatedCircuitId;
	}

	public void setAssociatedCircuitId(String associatedCircuitId) {
		this.associatedCircuitId = associatedCircuitId;
	}

	public String getAssociationEnd() {
		return associationEnd;
	}

	public void setAssociationEnd(String associationEnd) {
		this.associationEnd = associationEnd;
	}

}
