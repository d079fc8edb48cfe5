// Stand-in for the platform class org.cyberix.model.payments.AccountOperation: an operation on a customer account
// (invoice, payment, adjustment...), its kind in transaction_type.
package org.cyberix.model.payments;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "ar_account_operation")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "transaction_type")
@DiscriminatorValue("OCC")
public class AccountOperation extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "customer_account_id")
    private CustomerAccount customerAccount;

    @Enumerated(EnumType.STRING)
    @Column(name = "transaction_category")
    private OperationCategoryEnum transactionCategory;

    @Column(name = "amount", precision = 23, scale = 12)
    private BigDecimal amount;

    @Column(name = "un_matching_amount", precision = 23, scale = 12)
    private BigDecimal unMatchingAmount;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "transaction_date")
    private Date transactionDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "due_date")
    private Date dueDate;

    public CustomerAccount getCustomerAccount() { return customerAccount; }
    public void setCustomerAccount(CustomerAccount customerAccount) { this.customerAccount = customerAccount; }
    public OperationCategoryEnum getTransactionCategory() { return transactionCategory; }
    public void setTransactionCategory(OperationCategoryEnum transactionCategory) { this.transactionCategory = transactionCategory; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public BigDecimal getUnMatchingAmount() { return unMatchingAmount; }
    public void setUnMatchingAmount(BigDecimal unMatchingAmount) { this.unMatchingAmount = unMatchingAmount; }
    public Date getTransactionDate() { return transactionDate; }
    public void setTransactionDate(Date transactionDate) { this.transactionDate = transactionDate; }
    public Date getDueDate() { return dueDate; }
    public void setDueDate(Date dueDate) { this.dueDate = dueDate; }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ddrequest_item_id")
    private DDRequestItem ddRequestItem;

    public DDRequestItem getDdRequestItem() { return ddRequestItem; }
    public void setDdRequestItem(DDRequestItem ddRequestItem) { this.ddRequestItem = ddRequestItem; }
}
