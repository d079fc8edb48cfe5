/*
 * Mutable result bean holding a connection amount, an annual rental and a list of prices. The
 * fields start at zero and at an empty list, so a fresh instance reads as carrying no charges
 * rather than as null.
 */
package org.cyberix.api.dto.quotation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class QuotePricingResultDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal connectionAmount = BigDecimal.ZERO;
    private BigDecimal annualRental = BigDecimal.ZERO;

    private List<PriceDto> prices = new ArrayList<>();

    public BigDecimal getConnectionAmount() {
        return connectionAmount;
    }

    public void setConnectionAmount(BigDecimal connectionAmount) {
        this.connectionAmount = connectionAmount;
    }

    public BigDecimal getAnnualRental() {
        return annualRental;
    }

    public void setAnnualRental(BigDecimal annualRental) {
        this.annualRental = annualRental;
    }

    public List<PriceDto> getPrices() {
        return prices;
    }

    /**
     * Replaces the list reference as given, so a null argument makes getPrices return null.
     */
    public void setPrices(List<PriceDto> prices) {
        this.prices = prices;
    }
}
