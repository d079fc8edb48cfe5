/*
 * Accumulates a total amount for one SLA period and indicator. addAmount and setTotalAmount both
 * turn null into no change or ZERO, so totalAmount stays non-null.
 */
package org.cyberix.api.dto.rating;

import java.io.Serializable;
import java.math.BigDecimal;

import org.cyberix.model.DatePeriod;

public class SLAParametersDto implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private DatePeriod period;
	private String slaInd;
	private BigDecimal totalAmount = BigDecimal.ZERO;
	
	public SLAParametersDto() {
	}
	
	public SLAParametersDto(DatePeriod period, String slaInd) {
		this.period = period;
		this.slaInd = slaInd;
	}
	
	/**
	 * BigDecimal is immutable, so the field is reassigned to the sum. Starting from ZERO, adding
	 * 10 and then 5.5 leaves 15.5, and a null argument leaves the total as it is.
	 */
	public void addAmount(BigDecimal amount) {
		if (amount != null) {
			this.totalAmount = this.totalAmount.add(amount);
		}
	}
	
	public DatePeriod getPeriod() {
		return period;
	}
	
	public void setPeriod(DatePeriod period) {
		this.period = period;
	}
	
	public String getSlaInd() {
		return slaInd;
	}
	
	public void setSlaInd(String slaInd) {
		this.slaInd = slaInd;
	}
	
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}
	
	public void setTotalAmount(BigDecimal totalAmount) {
		// Null resets the total to ZERO rather than storing null, which keeps later addAmount
		// calls from throwing.
		this.totalAmount = totalAmount != null ? totalAmount : BigDecimal.ZERO;
	}
	
	@Override
	public String toString() {
		return "SLAParametersDto{" +
				"period=" + period +
				", slaInd='" + slaInd + '\'' +
				", totalAmount=" + totalAmount +
				'}';
	}
}
