/*
 * Holds the parts of one street as received in XML: an identifier, name, suffix, directional and
 * geographical qualifiers, and a townland. JAXB binds each field directly to the element name in
 * its annotation. There is no logic; values are stored as given, and any field is null when its
 * element is absent.
 */
package org.cyberix.api.dto.order;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class StreetDto implements Serializable {

	private static final long serialVersionUID = -3384661112714749034L;
	
	
	/**
	 * The element names, not the Java names, are the XML contract. None is marked required, so any
	 * of these elements may be missing from the input.
	 */
	@XmlElement(name = "Street_Id")
	private String streetId;
		
	@XmlElement(name = "Street_Name")
    private String streetName;	
	
	@XmlElement(name = "Street_Suffix")
    private String streetSuffix;
	
	@XmlElement(name = "Directional_Qualifier_Name")
    private String directionalQualifierName;
	
	@XmlElement(name = "Geographical_Qualifier_Name")
    private String geographicalQualifierName;
	
	@XmlElement(name = "Townland_Name")
    private String townlandName;

	public String getStreetId() {
		return streetId;
	}

	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetSuffix() {
		return streetSuffix;
	}

	public void setStreetSuffix(String streetSuffix) {
		this.streetSuffix = streetSuffix;
	}

	public String getDirectionalQualifierName() {
		return directionalQualifierName;
	}

	public void setDirectionalQualifierName(String directionalQualifierName) {
		this.directionalQualifierName = directionalQualifierName;
	}

	public String getGeographicalQualifierName() {
		return geographicalQualifierName;
	}

	public void setGeographicalQualifierName(String geographicalQualifierName) {
		this.geographicalQualifierName = geographicalQualifierName;
	}

	public String getTownlandName() {
		return townlandName;
	}

	public void setTownlandName(String townlandName) {
		this.townlandName = townlandName;
	}   
    
}
