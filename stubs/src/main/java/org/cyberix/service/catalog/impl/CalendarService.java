// Stand-in for the platform class org.cyberix.service.catalog.impl.CalendarService.
package org.cyberix.service.catalog.impl;

import java.util.Date;

import org.cyberix.model.catalog.Calendar;
import org.cyberix.service.base.BusinessService;

public class CalendarService extends BusinessService<Calendar> {

    /** The calendar anchored at the date; the platform's extra arguments (the charge) are not needed here. */
    public static Calendar initializeCalendar(Calendar calendar, Date initDate, Object... parameters) {
        calendar.setInitDate(initDate);
        return calendar;
    }
}
