/*
 * Maps the Quotes_Response reply for JAXB as a list of quote details, with the BaseDto error and
 * success fields kept out of the XML.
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
 * Quotes, one per requested bill code
 */
@XmlRootElement(name = "Quotes_Response")
@XmlAccessorType(XmlAccessType.FIELD)
public class QuotesResponseDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Each quote is a repeated Quote_Details element without a wrapper; an empty list writes none.
     */
    @XmlElement(name = "Quote_Details")
    private List<QuoteDetailsDto> quotes = new ArrayList<>();

    public List<QuoteDetailsDto> getQuotes() {
        return quotes;
    }

    public void setQuotes(List<QuoteDetailsDto> quotes) {
        this.quotes = quotes;
    }
}
