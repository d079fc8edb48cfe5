// Stand-in for the platform class org.cyberix.model.billing.OneShotChargeInstance: a charge applied once, at its
// charge date.
package org.cyberix.model.billing;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@DiscriminatorValue("O")
public class OneShotChargeInstance extends ChargeInstance {

    private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "charge_date")
    private Date chargeDate;

    public Date getChargeDate() { return chargeDate; }
}
