/*
 * Wraps a single CustomerDetailsDto as the Customer_Details element of a
 * Retrieve_Billing_Account_Details_Response root, alongside whatever BaseDto carries.
 */
package org.cyberix.api.dto.billing;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.BaseDto;

@XmlRootElement(name = "Retrieve_Billing_Account_Details_Response")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingAccountDetailsResponseDto extends BaseDto {

    private static final long serialVersionUID = -8817004375961651528L;

    /**
     * The element is marked required, yet nothing here stops the field being null; it is
     * package-visible and bound directly by JAXB.
     */
    @XmlElement(name = "Customer_Details", required = true)
    CustomerDetailsDto customerDetails;

    public CustomerDetailsDto getCustomerDetails() {
        return customerDetails;
    }

    public void setCustomerDetails(CustomerDetailsDto customerDetails) {
        this.customerDetails = customerDetails;
    }

}
