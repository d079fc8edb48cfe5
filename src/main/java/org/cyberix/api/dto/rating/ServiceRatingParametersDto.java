/*
 * Binds a map of service parameters to the period over which they hold and a priority, all fixed
 * at construction. The period is built here from the two dates, and toString prints all three
 * values.
 */
package org.cyberix.api.dto.rating;

import java.util.Date;
import java.util.Map;

import org.cyberix.model.DatePeriod;

/**
 * The service parameters (label to value) that hold over a rating period.
 */
public class ServiceRatingParametersDto {

	private final DatePeriod period;
	private final int priority;
	private final Map<String, Object> parameters;

	public ServiceRatingParametersDto(Date from, Date to, int priority, Map<String, Object> parameters) {
		this.period = new DatePeriod(from, to);
		this.priority = priority;
		// The map is stored as passed, not copied, so later changes to it by the caller are seen
		// here.
		this.parameters = parameters;
	}

	public DatePeriod getPeriod() {
		return period;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return "ServiceRatingParametersDto{period=" + period + ", priority=" + priority + ", parameters=" + parameters + '}';
	}
}
