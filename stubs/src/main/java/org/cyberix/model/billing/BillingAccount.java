// Stand-in for the platform class org.cyberix.model.billing.BillingAccount.
package org.cyberix.model.billing;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.ContactInformation;

@Entity
@Table(name = "billing_billing_account")
public class BillingAccount extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_cycle_id")
    private BillingCycle billingCycle;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "customer_account_id")
    private CustomerAccount customerAccount;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "subscription_date")
    private Date subscriptionDate;

    @Embedded
    private ContactInformation contactInformation = new ContactInformation();

    @Column(name = "cced_emails", length = 2000)
    private String ccedEmails;

    public BillingCycle getBillingCycle() { return billingCycle; }
    public void setBillingCycle(BillingCycle billingCycle) { this.billingCycle = billingCycle; }
    public ContactInformation getContactInformation() {
        // all its columns null, the embedded object is loaded as null
        if (contactInformation == null) {
            contactInformation = new ContactInformation();
        }
        return contactInformation;
    }
    public String getCcedEmails() { return ccedEmails; }
    public CustomerAccount getCustomerAccount() { return customerAccount; }
    public void setCustomerAccount(CustomerAccount customerAccount) { this.customerAccount = customerAccount; }
    public Date getSubscriptionDate() { return subscriptionDate; }
}
