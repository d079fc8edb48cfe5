// Stand-in for the platform class org.cyberix.model.billing.TerminationChargeInstance: a one-shot charge applied on
// termination.
package org.cyberix.model.billing;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("C")
public class TerminationChargeInstance extends OneShotChargeInstance {

    private static final long serialVersionUID = 1L;
}
