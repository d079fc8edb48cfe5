// Stand-in for the platform class org.cyberix.model.catalog.Calendar: consecutive periods of period_months months,
// from its init date (from the first of a month without one).
package org.cyberix.model.catalog;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.time.DateUtils;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "cat_calendar")
public class Calendar extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "period_months")
    private Integer periodMonths;

    @Transient
    private Date initDate;

    /** The start of the period holding the date. */
    public Date previousCalendarDate(Date date) {
        int k = 0;
        while (periodStart(k).after(date)) {
            k--;
        }
        while (!periodStart(k + 1).after(date)) {
            k++;
        }
        return periodStart(k);
    }

    /** The end (exclusive) of the period holding the date. */
    public Date nextCalendarDate(Date date) {
        return DateUtils.addMonths(previousCalendarDate(date), months());
    }

    /** The start of the k-th period from the anchor: the init date, or the first of its month without one. */
    private Date periodStart(int k) {
        Date anchor = DateUtils.truncate(initDate != null ? initDate : new Date(0), java.util.Calendar.DAY_OF_MONTH);
        return DateUtils.addMonths(anchor, k * months());
    }

    private int months() {
        return periodMonths == null || periodMonths < 1 ? 1 : periodMonths;
    }

    public void setInitDate(Date initDate) { this.initDate = initDate; }
}
