/*
 * Carries the outcome of an SLA calculation: an amount and the configuration map it was computed
 * with. The no-argument constructor starts the amount at BigDecimal.ZERO. The two-argument
 * constructor and setAmount store whatever they are given, including null. toString prints both
 * fields.
 */
package org.cyberix.api.dto.rating;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class SLACalculationResultDto implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * The ZERO default applies only when the no-argument constructor is used.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private Map<String, Object> slaConfiguration;
    
    public SLACalculationResultDto() {
    }
    
    public SLACalculationResultDto(BigDecimal amount, Map<String, Object> slaConfiguration) {
        this.amount = amount;
        this.slaConfiguration = slaConfiguration;
    }
    
    public BigDecimal getAmount() {
        return amount;
    }
    
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    
    public Map<String, Object> getSlaConfiguration() {
        return slaConfiguration;
    }
    
    public void setSlaConfiguration(Map<String, Object> slaConfiguration) {
        this.slaConfiguration = slaConfiguration;
    }
    
    @Override
    public String toString() {
        return "SLACalculationResult{" +
                "amount=" + amount +
                ", slaConfiguration=" + slaConfiguration +
                '}';
    }
}
