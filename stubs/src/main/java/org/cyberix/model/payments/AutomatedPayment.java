// Stand-in for the platform class org.cyberix.model.payments.AutomatedPayment: a payment (or, as a debit, a
// refund) made by the bank, such as a direct debit.
package org.cyberix.model.payments;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("AP")
public class AutomatedPayment extends AccountOperation {

    private static final long serialVersionUID = 1L;
}
