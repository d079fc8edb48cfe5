/*
 * Binds an XML element holding customer id, billing account code, operator id and billing cycle,
 * all mandatory strings, to a serializable bean through direct field access; the cycle is kept as
 * raw text and never parsed here.
 */
package org.cyberix.api.dto.billing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountDetailsV2Dto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * required = true marks the element mandatory in the schema JAXB derives, but the field itself
     * can still be null when the bean is built in code.
     */
    @XmlElement(name = "Customer_Id", required = true)
    private String customerId;

    @XmlElement(name = "Billing_Account_Code", required = true)
    private String billingAccountCode;

    @XmlElement(name = "Operator_Id", required = true)
    private String operatorId;

    /**
     * Unlike the other three elements, this one has no counterpart in AccountDetailsDto.
     */
    @XmlElement(name = "Billing_Cycle", required = true)
    private String billingCycle;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getBillingAccountCode() {
        return billingAccountCode;
    }

    public void setBillingAccountCode(String billingAccountCode) {
        this.billingAccountCode = billingAccountCode;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(String billingCycle) {
        this.billingCycle = billingCycle;
    }
}
