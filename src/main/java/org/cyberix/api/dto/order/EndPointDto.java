/*
 * Describes one end point of an order for JAXB as six text elements, among them the exchange code,
 * the end, the end point type and the address id. Only setters exist, so code can fill the values
 * but reads them back only through JAXB's field access when marshalling.
 */
package org.cyberix.api.dto.order;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class EndPointDto implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Exchange_Code")
	private String exchangeCode;

	@XmlElement(name = "Customer_Name")
	private String customerName;

	@XmlElement(name = "End")
	private String end;

	/**
	 * The Java field is named type while its element is End_Point_Type.
	 */
	@XmlElement(name = "End_Point_Type")
	private String type;

	@XmlElement(name = "Workplace_Zone")
	private String workplaceZone;

	@XmlElement(name = "Address_Id")
	private String addressId;

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWorkplaceZone(String workplaceZone) {
		this.workplaceZone = workplaceZone;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
}
