/*
 * Carries one billing account's number, name, five address lines, service type, status, creation
 * date, category and profile as XML elements bound by JAXB directly on the fields. Every value is
 * a plain string, so this class does no format checks or conversions. None of the elements is
 * marked required, so any of them may be absent from a message and left null. BillingAccountsDto
 * collects these beans into its list.
 */
package org.cyberix.api.dto.billing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With no name attribute, the root element name falls back to JAXB's default derived from the
 * class name; the bean also appears nested inside BillingAccountsDto.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingAccountDetailDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized forms compatible across recompiles as long as
     * the fields stay compatible; change it only after an incompatible field change.
     */
    private static final long serialVersionUID = 155964440591070604L;

    /**
     * The fields have package visibility rather than private, so other classes in this package can
     * read and write them without the accessors; FIELD access binds them all the same.
     */
    @XmlElement(name = "Billing_Account_Number")
    String billingAccountNumber;

    @XmlElement(name = "Billing_Account_Name")
    String billingAccountName;

    /**
     * The address is split into five separate optional elements numbered 1 to 5 rather than a
     * list, so a sixth line would need a new field and element.
     */
    @XmlElement(name = "Billing_Account_Address_Line_1")
    String billingAccountAddressLine1;

    @XmlElement(name = "Billing_Account_Address_Line_2")
    String billingAccountAddressLine2;

    @XmlElement(name = "Billing_Account_Address_Line_3")
    String billingAccountAddressLine3;

    @XmlElement(name = "Billing_Account_Address_Line_4")
    String billingAccountAddressLine4;

    @XmlElement(name = "Billing_Account_Address_Line_5")
    String billingAccountAddressLine5;

    @XmlElement(name = "Billing_Account_Service_Type")
    String billingAccountServiceType;

    @XmlElement(name = "Billing_Account_Status")
    String billingAccountStatus;

    /**
     * The creation date is kept as the text received; callers must parse it themselves, and this
     * class imposes no date format.
     */
    @XmlElement(name = "Billing_Account_Creation_Date")
    String billingAccountCreationDate;

    @XmlElement(name = "Billing_Account_Category")
    String billingAccountCategory;

    @XmlElement(name = "Billing_Account_Profile")
    String billingAccountProfile;

    public String getBillingAccountNumber() {
        return billingAccountNumber;
    }

    public void setBillingAccountNumber(String billingAccountNumber) {
        this.billingAccountNumber = billingAccountNumber;
    }

    public String getBillingAccountName() {
        return billingAccountName;
    }

    public void setBillingAccountName(String billingAccountName) {
        this.billingAccountName = billingAccountName;
    }

    public String getBillingAccountAddressLine1() {
        return billingAccountAddressLine1;
    }

    public void setBillingAccountAddressLine1(String billingAccountAddressLine1) {
        this.billingAccountAddressLine1 = billingAccountAddressLine1;
    }

    public String getBillingAccountAddressLine2() {
        return billingAccountAddressLine2;
    }

    public void setBillingAccountAddressLine2(String billingAccountAddressLine2) {
        this.billingAccountAddressLine2 = billingAccountAddressLine2;
    }

    public String getBillingAccountAddressLine3() {
        return billingAccountAddressLine3;
    }

    public void setBillingAccountAddressLine3(String billingAccountAddressLine3) {
        this.billingAccountAddressLine3 = billingAccountAddressLine3;
    }

    public String getBillingAccountAddressLine4() {
        return billingAccountAddressLine4;
    }

    public void setBillingAccountAddressLine4(String billingAccountAddressLine4) {
        this.billingAccountAddressLine4 = billingAccountAddressLine4;
    }

    public String getBillingAccountAddressLine5() {
        return billingAccountAddressLine5;
    }

    public void setBillingAccountAddressLine5(String billingAccountAddressLine5) {
        this.billingAccountAddressLine5 = billingAccountAddressLine5;
    }

    public String getBillingAccountServiceType() {
        return billingAccountServiceType;
    }

    public void setBillingAccountServiceType(String billingAccountServiceType) {
        this.billingAccountServiceType = billingAccountServiceType;
    }

    public String getBillingAccountStatus() {
        return billingAccountStatus;
    }

    public void setBillingAccountStatus(String billingAccountStatus) {
        this.billingAccountStatus = billingAccountStatus;
    }

    public String getBillingAccountCreationDate() {
        return billingAccountCreationDate;
    }

    public void setBillingAccountCreationDate(String billingAccountCreationDate) {
        this.billingAccountCreationDate = billingAccountCreationDate;
    }

    public String getBillingAccountCategory() {
        return billingAccountCategory;
    }

    public void setBillingAccountCategory(String billingAccountCategory) {
        this.billingAccountCategory = billingAccountCategory;
    }

    public String getBillingAccountProfile() {
        return billingAccountProfile;
    }

    public void setBillingAccountProfile(String billingAccountProfile) {
        this.billingAccountProfile = billingAccountProfile;
    }

}
