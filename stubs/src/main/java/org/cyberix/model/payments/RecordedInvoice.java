// Stand-in for the platform class org.cyberix.model.payments.RecordedInvoice: the account operation of an invoice.
package org.cyberix.model.payments;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.cyberix.model.billing.Invoice;

@Entity
@DiscriminatorValue("I")
public class RecordedInvoice extends AccountOperation {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "invoice_id")
    private Invoice invoice;

    public Invoice getInvoice() { return invoice; }
    public void setInvoice(Invoice invoice) { this.invoice = invoice; }
}
