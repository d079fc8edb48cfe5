/*
 * Binds an Account_Query request carrying a transaction id, ordering system, STD, service id and
 * optional date string to a bean extending BaseDto, with JAXB reading the private fields directly.
 */
package org.cyberix.api.dto.billing;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.BaseDto;

@XmlRootElement(name = "Account_Query")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingAccountRequestDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "Transaction_Id", required = true)
    private String transactionId;

    /**
     * The Java name orderingSystem maps to the XML element System, so code and payload use
     * different names for this value.
     */
    @XmlElement(name = "System", required = true)
    private String orderingSystem;

    /**
     * STD and Service_ID are both required strings; the class keeps them separate and neither
     * combines nor validates them.
     */
    @XmlElement(name = "STD", required = true)
    private String std;

    @XmlElement(name = "Service_ID", required = true)
    private String serviceId;

    /**
     * Only Date lacks required = true, so it may be missing from a request and then stays null; it
     * is kept as text, not a parsed date.
     */
    @XmlElement(name = "Date")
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStd() {
        return std;
    }

    public void setStd(String std) {
        this.std = std;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
