// Stand-in for the platform class org.cyberix.model.billing.RecurringChargeInstance: a charge applied each period of
// its calendar from its subscription date.
package org.cyberix.model.billing;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.catalog.Calendar;

@Entity
@DiscriminatorValue("R")
public class RecurringChargeInstance extends ChargeInstance {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calendar_id")
    private Calendar calendar;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "subscription_date")
    private Date subscriptionDate;

    public Calendar getCalendar() { return calendar; }
    public void setCalendar(Calendar calendar) { this.calendar = calendar; }
    public Date getSubscriptionDate() { return subscriptionDate; }
}
