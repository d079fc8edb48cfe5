// Stand-in for the platform class org.cyberix.model.billing.Invoice.
package org.cyberix.model.billing;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_invoice")
public class Invoice extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_account_id")
    private BillingAccount billingAccount;

    @Column(name = "pdf_filename")
    private String pdfFilename;

    @Column(name = "already_sent", nullable = false, columnDefinition = "boolean default false")
    private boolean alreadySent;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private InvoiceStatusEnum status;

    @Column(name = "amount_with_tax", precision = 23, scale = 12)
    private BigDecimal amountWithTax;

    @Column(name = "due_balance", precision = 23, scale = 12)
    private BigDecimal dueBalance;

    @Column(name = "net_to_pay", precision = 23, scale = 12)
    private BigDecimal netToPay;

    public BillingAccount getBillingAccount() { return billingAccount; }
    public void setBillingAccount(BillingAccount billingAccount) { this.billingAccount = billingAccount; }
    public String getPdfFilename() { return pdfFilename; }
    public void setAlreadySent(boolean alreadySent) { this.alreadySent = alreadySent; }
    public void setStatus(InvoiceStatusEnum status) { this.status = status; }
    public BigDecimal getAmountWithTax() { return amountWithTax; }
    public void setDueBalance(BigDecimal dueBalance) { this.dueBalance = dueBalance; }
    public void setNetToPay(BigDecimal netToPay) { this.netToPay = netToPay; }
}
