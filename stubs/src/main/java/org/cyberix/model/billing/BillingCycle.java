// Stand-in for the platform class org.cyberix.model.billing.BillingCycle.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.catalog.Calendar;

@Entity
@Table(name = "billing_cycle")
public class BillingCycle extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calendar_id")
    private Calendar calendar;

    public Calendar getCalendar() { return calendar; }
}
