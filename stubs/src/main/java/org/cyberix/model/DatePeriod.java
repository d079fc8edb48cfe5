// Stand-in for the platform class org.cyberix.model.DatePeriod: a period [from, to), either end open when null.
package org.cyberix.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DatePeriod implements Serializable, Comparable<DatePeriod> {

    private static final long serialVersionUID = 1L;

    private Date from;
    private Date to;

    public DatePeriod() {
    }

    public DatePeriod(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    /** Whether this period overlaps [start, end), either end open when null; the module only asks with strictMatch false. */
    public boolean isCorrespondsToPeriod(Date start, Date end, boolean strictMatch) {
        return (end == null || from == null || from.before(end)) && (start == null || to == null || to.after(start));
    }

    /** Whether the date is in [from, to). */
    public boolean isCorrespondsToPeriod(Date date) {
        return (from == null || !date.before(from)) && (to == null || date.before(to));
    }

    public boolean hasNoDuration() {
        return from != null && from.equals(to);
    }

    public String toString(String datePattern) {
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        return (from == null ? "" : format.format(from)) + " - " + (to == null ? "" : format.format(to));
    }

    @Override
    public String toString() {
        return toString("yyyy-MM-dd");
    }

    /** By start, an open start first, then by end, an open end last. */
    @Override
    public int compareTo(DatePeriod other) {
        return Comparator.comparing(DatePeriod::getFrom, Comparator.nullsFirst(Comparator.<Date> naturalOrder()))
                .thenComparing(DatePeriod::getTo, Comparator.nullsLast(Comparator.<Date> naturalOrder())).compare(this, other);
    }

    public Date getFrom() { return from; }
    public void setFrom(Date from) { this.from = from; }
    public Date getTo() { return to; }
    public void setTo(Date to) { this.to = to; }
}
