/*
 * Builds an address from five optional parts (unit, building, street, county and country), each
 * its own DTO mapped by JAXB to a capitalised child element. None of the elements is required, so
 * an absent part unmarshals to null and a null part is left out when marshalling.
 */
package org.cyberix.api.dto.order;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AddressDto implements Serializable {

    private static final long serialVersionUID = 8458141691439476869L;
    
    /**
     * Element names are set explicitly because FIELD access would otherwise use the Java field
     * names as they stand, such as unit instead of Unit.
     */
    @XmlElement(name="Unit")
    private UnitDto unit;
    
    @XmlElement(name="Building")
    private BuildingDto building;
    
    @XmlElement(name="Street")
    private StreetDto street;
    
    @XmlElement(name="County")
    private CountyDto county;
    
    @XmlElement(name="Country")
    private CountryDto country;

	public UnitDto getUnit() {
		return unit;
	}

	public void setUnit(UnitDto unit) {
		this.unit = unit;
	}

	public BuildingDto getBuilding() {
		return building;
	}

	public void setBuilding(BuildingDto building) {
		this.building = building;
	}

	public StreetDto getStreet() {
		return street;
	}

	public void setStreet(StreetDto street) {
		this.street = street;
	}

	public CountyDto getCounty() {
		return county;
	}

	public void setCounty(CountyDto county) {
		this.county = county;
	}

	public CountryDto getCountry() {
		return country;
	}

	public void setCountry(CountryDto country) {
		this.country = country;
	}   
    
}
