// Stand-in for the platform class org.cyberix.admin.job.DateRange: a period from one date to another, both included.
package org.cyberix.admin.job;

import java.util.Date;

public class DateRange {

    private final Date from;
    private final Date to;

    public DateRange(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() { return from; }
    public Date getTo() { return to; }
}
