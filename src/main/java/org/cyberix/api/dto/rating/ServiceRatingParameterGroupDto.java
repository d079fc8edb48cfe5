/*
 * Groups service rating parameters that share a quantity and an accumulated quantity. Any field
 * can be replaced through its setter. getEarliestParameterFromDate scans the parameters for the
 * smallest non-null start date of their periods.
 */
package org.cyberix.api.dto.rating;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ServiceRatingParameterGroupDto {
	private BigDecimal quantity;
	private BigDecimal accumulatedQuantity;
	private List<ServiceRatingParametersDto> parameters;

	public ServiceRatingParameterGroupDto(BigDecimal quantity, BigDecimal accumulatedQuantity,
			List<ServiceRatingParametersDto> parameters) {
		this.quantity = quantity;
		this.accumulatedQuantity = accumulatedQuantity;
		this.parameters = parameters;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getAccumulatedQuantity() {
		return accumulatedQuantity;
	}

	public void setAccumulatedQuantity(BigDecimal accumulatedQuantity) {
		this.accumulatedQuantity = accumulatedQuantity;
	}

	public List<ServiceRatingParametersDto> getParameters() {
		return parameters;
	}

	public void setParameters(List<ServiceRatingParametersDto> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Get the earliest 'from' date from all parameters in this group.
	 * @return The earliest from date, or null if no parameters or all from dates are null
	 */
	public Date getEarliestParameterFromDate() {
		// A null or empty list returns null straight away, the same result as a list where every
		// start date is null.
		if (parameters == null || parameters.isEmpty()) {
			return null;
		}

		Date earliestDate = null;
		for (ServiceRatingParametersDto param : parameters) {
			// Each parameter and its period must be non-null, because getPeriod().getFrom() is
			// called without a check. For start dates on the 10th, null and the 3rd of a month,
			// the loop keeps the 10th, skips the null, then replaces it with the 3rd. after() is
			// strict, so when two dates are equal the first one found is kept.
			if (param.getPeriod().getFrom() != null && (earliestDate == null || earliestDate.after(param.getPeriod().getFrom()))) {
				earliestDate = param.getPeriod().getFrom();
			}
		}
		return earliestDate;
	}

	@Override
	public String toString() {
		return "ServiceRatingParameterGroupDto{" +
				"quantity=" + quantity +
				", accumulatedQuantity=" + accumulatedQuantity +
				", parameters=" + parameters +
				'}';
	}
}
