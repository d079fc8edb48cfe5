// Stand-in for the platform class org.cyberix.model.DatePeriod: a period [from, to), either end open when null.
package org.cyberix.model;

import java.io.Serializable;
import java.util.Date;

public class DatePeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date from;
    private Date to;

    public DatePeriod() {
    }

    public DatePeriod(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() { return from; }
    public void setFrom(Date from) { this.from = from; }
    public Date getTo() { return to; }
    public void setTo(Date to) { this.to = to; }
}
