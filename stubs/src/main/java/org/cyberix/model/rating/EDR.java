// Stand-in for the platform class org.cyberix.model.rating.EDR: an event data record.
package org.cyberix.model.rating;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.billing.Subscription;

@Entity
@Table(name = "rating_edr")
public class EDR extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "parameter_1")
    private String parameter1;

    @Column(name = "parameter_6")
    private String parameter6;

    @Column(name = "extra_parameter")
    private String extraParameter;

    @Column(name = "quantity", precision = 23, scale = 12)
    private BigDecimal quantity;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "event_date")
    private Date eventDate;

    @Column(name = "status")
    private String status;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    public void setParameter1(String parameter1) { this.parameter1 = parameter1; }
    public void setParameter6(String parameter6) { this.parameter6 = parameter6; }
    public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
    public void setEventDate(Date eventDate) { this.eventDate = eventDate; }
    public void setStatus(String status) { this.status = status; }
    public void setSubscription(Subscription subscription) { this.subscription = subscription; }
}
