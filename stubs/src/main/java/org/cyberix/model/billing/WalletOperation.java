// Stand-in for the platform class org.cyberix.model.billing.WalletOperation: an amount charged for a charge instance
// over a period, rated into a rated transaction.
package org.cyberix.model.billing;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.crm.custom.CustomFieldValues;

@Entity
@Table(name = "billing_wallet_operation")
public class WalletOperation extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "charge_instance_id")
    private ChargeInstance chargeInstance;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_instance_id")
    private ServiceInstance serviceInstance;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "offer_id")
    private OfferTemplate offerTemplate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_account_id")
    private BillingAccount billingAccount;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tax_class_id")
    private TaxClass taxClass;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "invoice_sub_category_id")
    private InvoiceSubCategory invoiceSubCategory;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "rated_transaction_id")
    private RatedTransaction ratedTransaction;

    @Column(name = "status")
    private String status;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "operation_date")
    private Date operationDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    @Column(name = "quantity", precision = 23, scale = 12)
    private BigDecimal quantity;

    @Column(name = "unit_amount_without_tax", precision = 23, scale = 12)
    private BigDecimal unitAmountWithoutTax;

    @Column(name = "amount_without_tax", precision = 23, scale = 12)
    private BigDecimal amountWithoutTax;

    @Column(name = "amount_tax", precision = 23, scale = 12)
    private BigDecimal amountTax;

    @Column(name = "amount_with_tax", precision = 23, scale = 12)
    private BigDecimal amountWithTax;

    @Column(name = "tax_percent", precision = 23, scale = 12)
    private BigDecimal taxPercent;

    /** An unsaved copy: every value but the id and the rated transaction. */
    public WalletOperation getClone() {
        WalletOperation clone = new WalletOperation();
        clone.setCode(getCode());
        clone.setDescription(getDescription());
        clone.setCfValues(getCfValues() == null ? null : CustomFieldValues.fromJson(getCfValues().toJson()));
        clone.chargeInstance = chargeInstance;
        clone.serviceInstance = serviceInstance;
        clone.subscription = subscription;
        clone.offerTemplate = offerTemplate;
        clone.billingAccount = billingAccount;
        clone.taxClass = taxClass;
        clone.invoiceSubCategory = invoiceSubCategory;
        clone.status = status;
        clone.operationDate = operationDate;
        clone.startDate = startDate;
        clone.endDate = endDate;
        clone.quantity = quantity;
        clone.unitAmountWithoutTax = unitAmountWithoutTax;
        clone.amountWithoutTax = amountWithoutTax;
        clone.amountTax = amountTax;
        clone.amountWithTax = amountWithTax;
        clone.taxPercent = taxPercent;
        return clone;
    }

    public ChargeInstance getChargeInstance() { return chargeInstance; }
    public void setChargeInstance(ChargeInstance chargeInstance) { this.chargeInstance = chargeInstance; }
    public ServiceInstance getServiceInstance() { return serviceInstance; }
    public void setServiceInstance(ServiceInstance serviceInstance) { this.serviceInstance = serviceInstance; }
    public Subscription getSubscription() { return subscription; }
    public void setSubscription(Subscription subscription) { this.subscription = subscription; }
    public OfferTemplate getOfferTemplate() { return offerTemplate; }
    public void setOfferTemplate(OfferTemplate offerTemplate) { this.offerTemplate = offerTemplate; }
    public BillingAccount getBillingAccount() { return billingAccount; }
    public void setBillingAccount(BillingAccount billingAccount) { this.billingAccount = billingAccount; }
    public TaxClass getTaxClass() { return taxClass; }
    public void setTaxClass(TaxClass taxClass) { this.taxClass = taxClass; }
    public InvoiceSubCategory getInvoiceSubCategory() { return invoiceSubCategory; }
    public void setInvoiceSubCategory(InvoiceSubCategory invoiceSubCategory) { this.invoiceSubCategory = invoiceSubCategory; }
    public RatedTransaction getRatedTransaction() { return ratedTransaction; }
    public void setRatedTransaction(RatedTransaction ratedTransaction) { this.ratedTransaction = ratedTransaction; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Date getOperationDate() { return operationDate; }
    public void setOperationDate(Date operationDate) { this.operationDate = operationDate; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public BigDecimal getQuantity() { return quantity; }
    public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
    public BigDecimal getUnitAmountWithoutTax() { return unitAmountWithoutTax; }
    public void setUnitAmountWithoutTax(BigDecimal unitAmountWithoutTax) { this.unitAmountWithoutTax = unitAmountWithoutTax; }
    public BigDecimal getAmountWithoutTax() { return amountWithoutTax; }
    public void setAmountWithoutTax(BigDecimal amountWithoutTax) { this.amountWithoutTax = amountWithoutTax; }
    public BigDecimal getAmountTax() { return amountTax; }
    public void setAmountTax(BigDecimal amountTax) { this.amountTax = amountTax; }
    public BigDecimal getAmountWithTax() { return amountWithTax; }
    public void setAmountWithTax(BigDecimal amountWithTax) { this.amountWithTax = amountWithTax; }
    public BigDecimal getTaxPercent() { return taxPercent; }
    public void setTaxPercent(BigDecimal taxPercent) { this.taxPercent = taxPercent; }
}
