/*
 * Maps the Service_Charges_Query request for JAXB: a transaction id, the ordering system and the
 * service id, all kept as text. As a BaseDto it can also take an error or success message, which
 * JAXB leaves out of the XML.
 */
package org.cyberix.api.dto.quotation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.BaseDto;

/**
 * Query of a subscriber's service charges
 */
@XmlRootElement(name = "Service_Charges_Query")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceChargesRequestDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Setting required only marks these elements in a generated schema; a query without one still
     * unmarshals and leaves that field null.
     */
    @XmlElement(name = "Transaction_Id", required = true)
    private String transactionId;

    @XmlElement(name = "System", required = true)
    private String orderingSystem;

    /**
     * Subscription code
     */
    @XmlElement(name = "Service_ID", required = true)
    private String serviceId;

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

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
