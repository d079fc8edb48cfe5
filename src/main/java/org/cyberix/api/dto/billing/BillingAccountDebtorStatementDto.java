/*
 * Carries a debtor statement query to and from XML through JAXB: the Debtor_Statement_Query root
 * element holds the billing account number and the start and end dates of the period, all kept as
 * text. Being a BaseDto, it can also take an error or success message, which JAXB leaves out of
 * the XML.
 */
package org.cyberix.api.dto.billing;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.BaseDto;

/**
 * The billing account and the period (dates yyyy-MM-dd) of a debtor statement.
 */
@XmlRootElement(name = "Debtor_Statement_Query")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingAccountDebtorStatementDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Setting required only marks the element in a generated schema; unmarshalling a document
     * without it still succeeds and leaves the field null.
     */
    @XmlElement(name = "Billing_Account_Number", required = true)
    private String billingAccountNumber;

    @XmlElement(name = "Start_Date", required = true)
    private String startDate;

    @XmlElement(name = "End_Date", required = true)
    private String endDate;

    public String getBillingAccountNumber() {
        return billingAccountNumber;
    }

    public void setBillingAccountNumber(String billingAccountNumber) {
        this.billingAccountNumber = billingAccountNumber;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
