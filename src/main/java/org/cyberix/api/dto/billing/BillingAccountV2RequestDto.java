/*
 * Binds a Billing_Account_Query request to a bean extending BaseDto, with JAXB reading the private
 * fields directly. Transaction id, ordering system, bill code and date are required elements.
 * Customer id, operator id and billing account code are optional and stay null when absent. All
 * seven values are kept as strings with no parsing or cross-checks.
 */
package org.cyberix.api.dto.billing;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.BaseDto;

@XmlRootElement(name = "Billing_Account_Query")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingAccountV2RequestDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "Transaction_Id", required = true)
    private String transactionId;

    /**
     * The field orderingSystem travels as the element System, as in BillingAccountRequestDto.
     */
    @XmlElement(name = "System", required = true)
    private String orderingSystem;

    /**
     * Customer_Id, Operator_Id and Billing_Account_Code carry no required flag, and nothing in
     * this class checks that any of them is present.
     */
    @XmlElement(name = "Customer_Id")
    private String customerId;

    @XmlElement(name = "Bill_Code", required = true)
    private String billCode;

    @XmlElement(name = "Operator_Id")
    private String operatorId;

    @XmlElement(name = "Billing_Account_Code")
    private String billingAccountCode;

    /**
     * Date is optional in Account_Query, but this request marks it required; it is still held as
     * unparsed text.
     */
    @XmlElement(name = "Date", required = true)
    private String date;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOrderingSystem() {
        return orderingSystem;
    }

    public void setOrderingSystem(String orderingSystem) {
        this.orderingSystem = orderingSystem;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getBillingAccountCode() {
        return billingAccountCode;
    }

    public void setBillingAccountCode(String billingAccountCode) {
        this.billingAccountCode = billingAccountCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
