// Stand-in for the platform class org.cyberix.model.billing.Subscription.
package org.cyberix.model.billing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.catalog.OfferTemplate;

@Entity
@Table(name = "billing_subscription")
public class Subscription extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_account_id")
    private UserAccount userAccount;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "offer_id")
    private OfferTemplate offer;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private SubscriptionStatusEnum status;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "subscription_date")
    private Date subscriptionDate;

    @OneToMany(mappedBy = "subscription")
    private List<ServiceInstance> serviceInstances = new ArrayList<>();

    public UserAccount getUserAccount() { return userAccount; }
    public OfferTemplate getOffer() { return offer; }
    public SubscriptionStatusEnum getStatus() { return status; }
    public Date getSubscriptionDate() { return subscriptionDate; }
    public List<ServiceInstance> getServiceInstances() { return serviceInstances; }
}
