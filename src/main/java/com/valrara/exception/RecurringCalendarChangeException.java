/*
 * Checked exception holding an effective date and a recurring calendar, read back through getters;
 * no message passes to Exception, so getMessage returns null.
 */
package com.valrara.exception;

import java.util.Date;

import org.cyberix.model.catalog.Calendar;

public class RecurringCalendarChangeException extends Exception{
	private static final long serialVersionUID = 4983757609506356589L;

	private Date effectiveDate;
	private Calendar recurringCalendar;

	public RecurringCalendarChangeException(Date effectiveDate, Calendar recurringCalendar){
		this.effectiveDate=effectiveDate;
		this.recurringCalendar=recurringCalendar;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public Calendar getRecurringCalendar() {
		return recurringCalendar;
	}
}
