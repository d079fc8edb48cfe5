// Stand-in for the platform class org.cyberix.model.billing.SubscriptionTerminationReason.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_subscrip_termin_reason")
public class SubscriptionTerminationReason extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
