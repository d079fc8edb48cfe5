/*
 * Maps the Service_Charges_Response reply for JAXB as a list of subscriber service charge entries,
 * with the inherited BaseDto error and success fields kept out of the XML.
 */
package org.cyberix.api.dto.quotation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.BaseDto;

/**
 * A subscriber's service charges, one entry per active service
 */
@XmlRootElement(name = "Service_Charges_Response")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceChargesResponseDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Each entry is its own repeated Subscriber_Service_Charges element; the list starts empty, so
     * entries can be added to it straight away.
     */
    @XmlElement(name = "Subscriber_Service_Charges")
    private List<SubscriberServiceChargesDto> serviceCharges = new ArrayList<>();

    public List<SubscriberServiceChargesDto> getServiceCharges() {
        return serviceCharges;
    }

    public void setServiceCharges(List<SubscriberServiceChargesDto> serviceCharges) {
        this.serviceCharges = serviceCharges;
    }
}
