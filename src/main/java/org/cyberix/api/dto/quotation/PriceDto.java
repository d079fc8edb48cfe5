/*
 * Holds one price line of a quote for JAXB: the bandwidth and class of service it applies to, and
 * the connection amount and annual rental as text. It has no root element, so it is written only
 * inside another mapped class.
 */
package org.cyberix.api.dto.quotation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Price of a bill code, for one bandwidth or class of service when the quote gives several
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PriceDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "Bandwidth")
    private String bandwidth;

    @XmlElement(name = "Class_Of_Service")
    private String classOfService;

    /**
     * Both amount element names come from constants of SubscriberServiceChargesDto, so prices here
     * are written under the same names as in the service charges reply and change along with them.
     */
    @XmlElement(name = SubscriberServiceChargesDto.SERVICE_CONNECTION_AMOUNT)
    private String serviceConnectionAmount;

    @XmlElement(name = SubscriberServiceChargesDto.ANNUAL_SERVICE_RENTAL)
    private String annualServiceRental;

    public String getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public String getClassOfService() {
        return classOfService;
    }

    public void setClassOfService(String classOfService) {
        this.classOfService = classOfService;
    }

    public String getServiceConnectionAmount() {
        return serviceConnectionAmount;
    }

    public void setServiceConnectionAmount(String serviceConnectionAmount) {
        this.serviceConnectionAmount = serviceConnectionAmount;
    }

    public String getAnnualServiceRental() {
        return annualServiceRental;
    }

    public void setAnnualServiceRental(String annualServiceRental) {
        this.annualServiceRental = annualServiceRental;
    }
}
