package org.cyberix.api.dto.order;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * @Description "Unit" dto has information about unit in the order service address (e.g. address of installation service)
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UnitDto implements Serializable {

    private static final long serialVersionUID = 6401698713477030092L;

    // Unit's id
    @XmlElement(name = "Address_Unit_Id")
    private String addressUnitId;
    // Unit Number
    @XmlElement(name = "Unit_Number")
    private String unitNumber;
    // Unit Name
    @XmlElement(name = "Unit_Name")
    private String unitName;
    // Unit Type
    @XmlElement(name = "Unit_Type")
    private String unitType;
    // Floor number of unit
    @XmlElement(name = "Floor_Number")
    private String floorNumber;
    // Eircode of unit
    @XmlElement(name = "Eircode")
    private String eircode;

    /**
     * @return addressUnitId String
     */
    public String getAddressUnitId() {
        return addressUnitId;
    }

    /**
     * @param addressUnitId String
     */
    public void setAddressUnitId(String addressUnitId) {
        this.addressUnitId = addressUnitId;
    }

    /**
     * @return unitNumber String
     */
    public String getUnitNumber() {
        return unitNumber;
    }

    /**
     * @param unitNumber String
     */
    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    /**
     * @return unitName String
     */
    public String getUnitName() {
        return unitName;
    }

    /**
     * @param unitName String
     */
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitType() {
        return unitType;
    }

    /**
     * @param unitType String
     */
    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    /**
     * @return floorNumber String
     */
    public String getFloorNumber() {
        return floorNumber;
    }

    /**
     * @param floorNumber String
     */
    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    /**
     * @return eircode String
     */
    public String getEircode() {
        return eircode;
    }

    /**
     * @param eircode String
     */
    public void setEircode(String eircode) {
        this.eircode = eircode;
    }

}
