// Stand-in for the platform class org.cyberix.model.billing.WalletOperation: an amount charged for a charge instance
// over a period, rated into a rated transaction.
package org.cyberix.model.billing;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.cyberix.model.BusinessEntity;
import org.cyberix.commons.utils.NumberUtils;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.catalog.RoundingModeEnum;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.tax.Tax;
import org.cyberix.model.tax.TaxClass;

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

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tax_id")
    private Tax tax;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accounting_code_id")
    private AccountingCode accountingCode;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_account_id")
    private UserAccount userAccount;

    @Enumerated(EnumType.STRING)
    @Column(name = "charge_mode")
    private ChargeApplicationModeEnum chargeMode;

    @Column(name = "parameter_1")
    private String parameter1;

    @Column(name = "parameter_2")
    private String parameter2;

    @Column(name = "parameter_3")
    private String parameter3;

    @Column(name = "parameter_extra")
    private String parameterExtra;

    @Column(name = "order_number")
    private String orderNumber;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "invoicing_date")
    private Date invoicingDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "subscription_date")
    private Date subscriptionDate;

    @Column(name = "input_quantity", precision = 23, scale = 12)
    private BigDecimal inputQuantity;

    @Column(name = "unit_amount_with_tax", precision = 23, scale = 12)
    private BigDecimal unitAmountWithTax;

    @Column(name = "unit_amount_tax", precision = 23, scale = 12)
    private BigDecimal unitAmountTax;

    @Column(name = "raw_amount_without_tax", precision = 23, scale = 12)
    private BigDecimal rawAmountWithoutTax;

    @Column(name = "raw_amount_with_tax", precision = 23, scale = 12)
    private BigDecimal rawAmountWithTax;

    /** The platform's wallet, operation type, currency and seller: handed on, not kept by this stand-in. */
    @Transient
    private Object wallet;
    @Transient
    private Object type;
    @Transient
    private Object currency;
    @Transient
    private Object seller;

    public WalletOperation() {
    }

    /** An operation with its amounts; the unit descriptions are not kept by this stand-in. */
    public WalletOperation(String code, String description, Object wallet, Date operationDate, Date invoicingDate, Object type, Object currency, Tax tax,
            BigDecimal unitAmountWithoutTax, BigDecimal unitAmountWithTax, BigDecimal unitAmountTax, BigDecimal quantity, BigDecimal amountWithoutTax,
            BigDecimal amountWithTax, BigDecimal amountTax, String parameter1, String parameter2, String parameter3, String parameterExtra, Date startDate,
            Date endDate, Date subscriptionDate, OfferTemplate offerTemplate, Object seller, String inputUnitDescription, String ratingUnitDescription,
            BigDecimal inputQuantity, String orderNumber, InvoiceSubCategory invoiceSubCategory, AccountingCode accountingCode, WalletOperationStatusEnum status,
            UserAccount userAccount, BillingAccount billingAccount) {
        setCode(code);
        setDescription(description);
        this.wallet = wallet;
        this.operationDate = operationDate;
        this.invoicingDate = invoicingDate;
        this.type = type;
        this.currency = currency;
        this.tax = tax;
        this.taxPercent = tax == null ? null : tax.getPercent();
        this.unitAmountWithoutTax = unitAmountWithoutTax;
        this.unitAmountWithTax = unitAmountWithTax;
        this.unitAmountTax = unitAmountTax;
        this.quantity = quantity;
        this.amountWithoutTax = amountWithoutTax;
        this.amountWithTax = amountWithTax;
        this.amountTax = amountTax;
        this.parameter1 = parameter1;
        this.parameter2 = parameter2;
        this.parameter3 = parameter3;
        this.parameterExtra = parameterExtra;
        this.startDate = startDate;
        this.endDate = endDate;
        this.subscriptionDate = subscriptionDate;
        this.offerTemplate = offerTemplate;
        this.seller = seller;
        this.inputQuantity = inputQuantity;
        this.orderNumber = orderNumber;
        this.invoiceSubCategory = invoiceSubCategory;
        this.accountingCode = accountingCode;
        this.status = status == null ? null : status.name();
        this.userAccount = userAccount;
        this.billingAccount = billingAccount;
    }

    /** An unsaved copy without the amounts. */
    public WalletOperation getUnratedClone() {
        WalletOperation clone = getClone();
        clone.unitAmountWithoutTax = null;
        clone.unitAmountWithTax = null;
        clone.unitAmountTax = null;
        clone.amountWithoutTax = null;
        clone.amountWithTax = null;
        clone.amountTax = null;
        clone.rawAmountWithoutTax = null;
        clone.rawAmountWithTax = null;
        return clone;
    }

    /** The amounts derived from the amount without tax (enterprise) or with tax, at the tax percent. */
    public void computeDerivedAmounts(boolean isEnterprise, Integer rounding, RoundingModeEnum roundingMode) {
        BigDecimal[] amounts = NumberUtils.computeDerivedAmounts(amountWithoutTax, amountWithTax, taxPercent, isEnterprise, rounding, roundingMode.getRoundingMode());
        amountWithoutTax = amounts[0];
        amountWithTax = amounts[1];
        amountTax = amounts[2];
    }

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
        clone.tax = tax;
        clone.accountingCode = accountingCode;
        clone.userAccount = userAccount;
        clone.chargeMode = chargeMode;
        clone.parameter1 = parameter1;
        clone.parameter2 = parameter2;
        clone.parameter3 = parameter3;
        clone.parameterExtra = parameterExtra;
        clone.orderNumber = orderNumber;
        clone.invoicingDate = invoicingDate;
        clone.subscriptionDate = subscriptionDate;
        clone.inputQuantity = inputQuantity;
        clone.unitAmountWithTax = unitAmountWithTax;
        clone.unitAmountTax = unitAmountTax;
        clone.rawAmountWithoutTax = rawAmountWithoutTax;
        clone.rawAmountWithTax = rawAmountWithTax;
        clone.wallet = wallet;
        clone.type = type;
        clone.currency = currency;
        clone.seller = seller;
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
    public void setRatedTransaction(RatedTransaction ratedTransaction) { this.ratedTransaction = ratedTransaction; }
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
    public void setAmountTax(BigDecimal amountTax) { this.amountTax = amountTax; }
    public BigDecimal getAmountWithTax() { return amountWithTax; }
    public void setAmountWithTax(BigDecimal amountWithTax) { this.amountWithTax = amountWithTax; }
    public BigDecimal getTaxPercent() { return taxPercent; }
    public void setTaxPercent(BigDecimal taxPercent) { this.taxPercent = taxPercent; }
    public Tax getTax() { return tax; }
    public void setTax(Tax tax) { this.tax = tax; }
    public void setAccountingCode(AccountingCode accountingCode) { this.accountingCode = accountingCode; }
    public UserAccount getUserAccount() { return userAccount; }
    public void setUserAccount(UserAccount userAccount) { this.userAccount = userAccount; }
    public ChargeApplicationModeEnum getChargeMode() { return chargeMode; }
    public void setChargeMode(ChargeApplicationModeEnum chargeMode) { this.chargeMode = chargeMode; }
    public String getParameter1() { return parameter1; }
    public String getParameter2() { return parameter2; }
    public String getParameter3() { return parameter3; }
    public String getParameterExtra() { return parameterExtra; }
    public String getOrderNumber() { return orderNumber; }
    public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
    public Date getInvoicingDate() { return invoicingDate; }
    public Date getSubscriptionDate() { return subscriptionDate; }
    public void setInputQuantity(BigDecimal inputQuantity) { this.inputQuantity = inputQuantity; }
    public BigDecimal getUnitAmountWithTax() { return unitAmountWithTax; }
    public void setUnitAmountWithTax(BigDecimal unitAmountWithTax) { this.unitAmountWithTax = unitAmountWithTax; }
    public void setUnitAmountTax(BigDecimal unitAmountTax) { this.unitAmountTax = unitAmountTax; }
    public void setRawAmountWithoutTax(BigDecimal rawAmountWithoutTax) { this.rawAmountWithoutTax = rawAmountWithoutTax; }
    public void setRawAmountWithTax(BigDecimal rawAmountWithTax) { this.rawAmountWithTax = rawAmountWithTax; }
    public Object getWallet() { return wallet; }
    public Object getType() { return type; }
    public Object getCurrency() { return currency; }
    public Object getSeller() { return seller; }
}
