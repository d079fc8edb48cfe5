// Stand-in for the platform class org.cyberix.model.billing.ChargeInstance: a charge of a service instance, its kind
// in charge_type (R recurring, O one-shot, C termination, U usage), each kind a subclass.
package org.cyberix.model.billing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_charge_instance")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "charge_type", length = 1)
public class ChargeInstance extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "charge_type", length = 1, insertable = false, updatable = false)
    private String chargeType;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_instance_id")
    private ServiceInstance serviceInstance;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private InstanceStatusEnum status;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "termination_date")
    private Date terminationDate;

    @Column(name = "criteria_2")
    private String criteria2;

    @OneToMany(mappedBy = "chargeInstance")
    private List<WalletOperation> walletOperations = new ArrayList<>();

    public Subscription getSubscription() { return subscription; }
    public ServiceInstance getServiceInstance() { return serviceInstance; }
    public InstanceStatusEnum getStatus() { return status; }
    public Date getTerminationDate() { return terminationDate; }
    public String getCriteria2() { return criteria2; }
    public List<WalletOperation> getWalletOperations() { return walletOperations; }
}
