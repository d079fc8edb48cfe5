/*
 * Describes a building by a single number, a from-to number range and a name, each an optional
 * string bound to its own capitalised XML element. No rule here links the single number to the
 * range. All four may be given together or all left null, and this class makes no check on their
 * values.
 */
package org.cyberix.api.dto.order;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BuildingDto implements Serializable {
    
    private static final long serialVersionUID = 7749431909837534109L;
    

	@XmlElement(name="Building_Number")
    private String buildingNumber;
    
    /**
     * The range ends are kept as strings, so a value such as 12A is stored exactly as given, and
     * nothing here compares or orders the from and to numbers.
     */
    @XmlElement(name="From_Building_Number")
    private String fromBuildingNumber;
    
    @XmlElement(name="To_Building_Number")
    private String toBuildingNumber;
    
    @XmlElement(name="Building_Name")
    private String buildingName;

	public String getBuildingNumber() {
		return buildingNumber;
	}

	public void setBuildingNumber(String buildingNumber) {
		this.buildingNumber = buildingNumber;
	}

	public String getFromBuildingNumber() {
		return fromBuildingNumber;
	}

	public void setFromBuildingNumber(String fromBuildingNumber) {
		this.fromBuildingNumber = fromBuildingNumber;
	}

	public String getToBuildingNumber() {
		return toBuildingNumber;
	}

	public void setToBuildingNumber(String toBuildingNumber) {
		this.toBuildingNumber = toBuildingNumber;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
    
	
}
