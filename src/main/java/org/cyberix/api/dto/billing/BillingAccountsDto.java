/*
 * Collects BillingAccountDetailDto beans into a list that JAXB writes as repeated
 * Billing_Account_Details elements, one per entry, with no wrapping element.
 */
package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingAccountsDto implements Serializable {

    private static final long serialVersionUID = 215109279715516207L;

    /**
     * The list starts empty, so callers can add to it without a null check; the setter swaps in
     * the caller's list itself, and passing null makes the getter return null.
     */
    @XmlElement(name = "Billing_Account_Details")
    List<BillingAccountDetailDto> billingAccountDetails = new ArrayList<>();

    public List<BillingAccountDetailDto> getBillingAccountDetails() {
        return billingAccountDetails;
    }

    public void setBillingAccountDetails(List<BillingAccountDetailDto> billingAccountDetails) {
        this.billingAccountDetails = billingAccountDetails;
    }
}
