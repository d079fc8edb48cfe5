/*
 * Checked exception carrying a parameter's date period and a new value's date, both set once;
 * Exception gets no message, so getMessage returns null.
 */
package com.valrara.exception;

import java.util.Date;

import org.cyberix.model.DatePeriod;

public class ServiceParameterAddedException extends Exception{
	private static final long serialVersionUID = 6194857604059581802L;

	private DatePeriod parameterPeriod;

	private Date newValueDate;

	public ServiceParameterAddedException(DatePeriod parameterPeriod, Date newValueDate){
		this.parameterPeriod=parameterPeriod;
		this.newValueDate=newValueDate;
	}

	public DatePeriod getParameterPeriod() {
		return parameterPeriod;
	}

	public Date getNewValueDate() {
		return newValueDate;
	}
}
