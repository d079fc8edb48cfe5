/*
 * Maps the Quotes_Query request for JAXB: a transaction id, the ordering system, the quote type,
 * the bill codes to quote and the service attributes. As a BaseDto it can also carry an error or
 * success message, which stays out of the XML.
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
 * Query of quotes for bill codes
 */
@XmlRootElement(name = "Quotes_Query")
@XmlAccessorType(XmlAccessType.FIELD)
public class QuotesRequestDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Setting required only marks the element in a generated schema; a query missing it still
     * unmarshals, with the field left null.
     */
    @XmlElement(name = "Transaction_Id", required = true)
    private String transactionId;

    /**
     * The element is named System while the field is orderingSystem.
     */
    @XmlElement(name = "System", required = true)
    private String orderingSystem;

    /**
     * SINGLE, MULTIBW or MULTICOS
     */
    @XmlElement(name = "Quote_Type", required = true)
    private String quoteType;

    /**
     * Each bill code is its own repeated Bill_Code element with no wrapper; a query with none
     * still unmarshals and leaves this list empty rather than null.
     */
    @XmlElement(name = "Bill_Code", required = true)
    private List<String> billCodes = new ArrayList<>();

    /**
     * Service attributes the tariffs are matched on
     */
    @XmlElement(name = "Attribute")
    private List<ServiceChargeAttributeDto> attributes = new ArrayList<>();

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

    public String getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(String quoteType) {
        this.quoteType = quoteType;
    }

    public List<String> getBillCodes() {
        return billCodes;
    }

    public void setBillCodes(List<String> billCodes) {
        this.billCodes = billCodes;
    }

    public List<ServiceChargeAttributeDto> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ServiceChargeAttributeDto> attributes) {
        this.attributes = attributes;
    }
}
