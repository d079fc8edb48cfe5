/*
 * Describes a customer account for XML exchange through JAXB: its code and name, a wrapper of its
 * billing accounts and a wrapper of the billing account profiles. With field access, JAXB reads
 * and writes the package-private fields directly, and since no name is given the root element
 * takes the default name derived from the class.
 */
package org.cyberix.api.dto.billing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A customer account and its billing accounts, with the profiles these use.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomerDetailsDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "Customer_Account_Code", required = true)
    String customerAccountCode;

    @XmlElement(name = "Customer_Account_Name")
    String customerAccountName;

    /**
     * Starts as an empty wrapper so the getter does not return null on a new object; when an
     * unmarshalled document lacks this element, JAXB leaves that initial wrapper in place.
     */
    @XmlElement(name = "Billing_Accounts")
    BillingAccountsDto billingAccounts = new BillingAccountsDto();

    /**
     * Initialised the same way as the billing accounts, and for the same reason.
     */
    @XmlElement(name = "Billing_Account_Profiles")
    BillingAccountProfilesDto billingAccountProfiles = new BillingAccountProfilesDto();

    public String getCustomerAccountCode() {
        return customerAccountCode;
    }

    public void setCustomerAccountCode(String customerAccountCode) {
        this.customerAccountCode = customerAccountCode;
    }

    public String getCustomerAccountName() {
        return customerAccountName;
    }

    public void setCustomerAccountName(String customerAccountName) {
        this.customerAccountName = customerAccountName;
    }

    public BillingAccountsDto getBillingAccounts() {
        return billingAccounts;
    }

    public void setBillingAccounts(BillingAccountsDto billingAccounts) {
        this.billingAccounts = billingAccounts;
    }

    public BillingAccountProfilesDto getBillingAccountProfiles() {
        return billingAccountProfiles;
    }

    public void setBillingAccountProfiles(BillingAccountProfilesDto billingAccountProfiles) {
        this.billingAccountProfiles = billingAccountProfiles;
    }
}
