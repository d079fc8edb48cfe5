// Stand-in for the platform class org.cyberix.model.billing.BillingCycle.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_cycle")
public class BillingCycle extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
