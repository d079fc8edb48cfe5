/*
 * Maps an XML element carrying three mandatory strings (master account number, service type and
 * operator id) onto a serializable bean that JAXB fills field by field.
 */
package org.cyberix.api.dto.billing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access JAXB binds the private fields directly, so the element names below come from
 * the field annotations and the getters and setters play no part in binding.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountDetailsDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The Java name differs from the XML name: this field reads and writes Master_Account_Number.
     */
    @XmlElement(name = "Master_Account_Number", required = true)
    private String billingAccountNumber;

    @XmlElement(name = "Service_Type", required = true)
    private String serviceType;

    @XmlElement(name = "Operator_Id", required = true)
    private String operatorId;

    public String getBillingAccountNumber() {
        return billingAccountNumber;
    }

    public void setBillingAccountNumber(String billingAccountNumber) {
        this.billingAccountNumber = billingAccountNumber;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

}
