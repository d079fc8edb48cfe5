package org.cyberix.api.dto.quotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.BaseDto;

/**
 * Quote Details
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class QuoteDetailsDto extends BaseDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Bill code
     */
    @XmlElement(name = "Bill_Code", required = true)
    private String billCode;

    /**
     * Price List
     */
    @XmlElement(name = "Price")
    private List<PriceDto> price = new ArrayList<>();

    /**
     * Get Bill code
     * 
     * @return billCode
     */
    public String getBillCode() {
        return billCode;
    }

    /**
     * Set Bill code
     * 
     * @param billCode
     */
    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    /**
     * Get the priceList
     * 
     * @return list of PriceDto
     */
    public List<PriceDto> getPrice() {
        return price;
    }

    /**
     * @param price
     */
    public void setPrice(List<PriceDto> price) {
        this.price = price;
    }

}
