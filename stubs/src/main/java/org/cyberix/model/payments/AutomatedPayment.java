// Stand-in for the platform class org.cyberix.model.payments.AutomatedPayment: a payment (or, as a debit, a
// refund) made by the bank, such as a direct debit.
package org.cyberix.model.payments;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@DiscriminatorValue("AP")
public class AutomatedPayment extends AccountOperation {

    private static final long serialVersionUID = 1L;

    @Enumerated(EnumType.STRING)
    @Column(name = "payment_method")
    private PaymentMethodEnum paymentMethod;

    @Column(name = "bank_lot")
    private String bankLot;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "deposit_date")
    private Date depositDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "bank_collection_date")
    private Date bankCollectionDate;

    public PaymentMethodEnum getPaymentMethod() { return paymentMethod; }
    public void setPaymentMethod(PaymentMethodEnum paymentMethod) { this.paymentMethod = paymentMethod; }
    public String getBankLot() { return bankLot; }
    public void setBankLot(String bankLot) { this.bankLot = bankLot; }
    public Date getDepositDate() { return depositDate; }
    public void setDepositDate(Date depositDate) { this.depositDate = depositDate; }
    public Date getBankCollectionDate() { return bankCollectionDate; }
    public void setBankCollectionDate(Date bankCollectionDate) { this.bankCollectionDate = bankCollectionDate; }
}
