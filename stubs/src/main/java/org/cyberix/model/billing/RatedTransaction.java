// Stand-in for the platform class org.cyberix.model.billing.RatedTransaction: the invoiceable line of rated wallet
// operations (OPEN until invoiced, then BILLED).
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
import org.cyberix.model.rating.EDR;
import org.cyberix.model.tax.TaxClass;

@Entity
@Table(name = "billing_rated_transaction")
public class RatedTransaction extends BusinessEntity {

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
    @JoinColumn(name = "edr_id")
    private EDR edr;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "invoice_id")
    private Invoice invoice;

    @Column(name = "aggregate_id_f")
    private Long invoiceAgregateFId;

    @Column(name = "status")
    private String status;

    @Column(name = "order_number")
    private String orderNumber;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "usage_date")
    private Date usageDate;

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

    @Column(name = "raw_amount_without_tax", precision = 23, scale = 12)
    private BigDecimal rawAmountWithoutTax;

    @Column(name = "amount_without_tax", precision = 23, scale = 12)
    private BigDecimal amountWithoutTax;

    @Column(name = "amount_tax", precision = 23, scale = 12)
    private BigDecimal amountTax;

    @Column(name = "amount_with_tax", precision = 23, scale = 12)
    private BigDecimal amountWithTax;

    @Column(name = "tax_percent", precision = 23, scale = 12)
    private BigDecimal taxPercent;

    public void setChargeInstance(ChargeInstance chargeInstance) { this.chargeInstance = chargeInstance; }
    public void setServiceInstance(ServiceInstance serviceInstance) { this.serviceInstance = serviceInstance; }
    public void setSubscription(Subscription subscription) { this.subscription = subscription; }
    public void setOfferTemplate(OfferTemplate offerTemplate) { this.offerTemplate = offerTemplate; }
    public void setBillingAccount(BillingAccount billingAccount) { this.billingAccount = billingAccount; }
    public void setTaxClass(TaxClass taxClass) { this.taxClass = taxClass; }
    public void setInvoiceSubCategory(InvoiceSubCategory invoiceSubCategory) { this.invoiceSubCategory = invoiceSubCategory; }
    public void setStatus(String status) { this.status = status; }
    public void setUsageDate(Date usageDate) { this.usageDate = usageDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
    public void setUnitAmountWithoutTax(BigDecimal unitAmountWithoutTax) { this.unitAmountWithoutTax = unitAmountWithoutTax; }
    public void setRawAmountWithoutTax(BigDecimal rawAmountWithoutTax) { this.rawAmountWithoutTax = rawAmountWithoutTax; }
    public void setAmountWithoutTax(BigDecimal amountWithoutTax) { this.amountWithoutTax = amountWithoutTax; }
    public void setAmountTax(BigDecimal amountTax) { this.amountTax = amountTax; }
    public void setAmountWithTax(BigDecimal amountWithTax) { this.amountWithTax = amountWithTax; }
    public void setTaxPercent(BigDecimal taxPercent) { this.taxPercent = taxPercent; }
}
