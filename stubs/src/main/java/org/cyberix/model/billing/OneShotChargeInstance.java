// Stand-in for the platform class org.cyberix.model.billing.OneShotChargeInstance: a charge applied once.
package org.cyberix.model.billing;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("O")
public class OneShotChargeInstance extends ChargeInstance {

    private static final long serialVersionUID = 1L;
}
