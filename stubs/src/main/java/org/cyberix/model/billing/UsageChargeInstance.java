// Stand-in for the platform class org.cyberix.model.billing.UsageChargeInstance: a charge applied to usage.
package org.cyberix.model.billing;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("U")
public class UsageChargeInstance extends ChargeInstance {

    private static final long serialVersionUID = 1L;
}
