package com.valrara.service.billing.impl;

import com.valrara.commons.enums.customfields.BillingAccountCFsEnum;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.TypedQuery;

import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.payments.CustomerAccount;

/**
 * Billing accounts: creation, the module's billing-account number sequence, and the queries of
 * the billing-account REST API.
 */
@Stateless
public class BillingAccountService {

	/** The sequence the module keeps for billing-account numbers (valrara-tables.sql). */
	private static final String SEQUENCE = "eir_billing_account_number_seq";

	@Inject
	@CyberixJpa
	private EntityManagerWrapper emWrapper;

	public void create(BillingAccount billingAccount) {
		emWrapper.getEntityManager().persist(billingAccount);
	}

	/**
	 * @return the next value of the billing-account number sequence.
	 */
	public Long getNextSequenceNumber() {
		return ((BigInteger) emWrapper.getEntityManager().createNativeQuery("select nextval('" + SEQUENCE + "')")
				.getSingleResult()).longValue();
	}

	public List<BillingAccount> listByCustomerAccount(CustomerAccount customerAccount) {
		return emWrapper.getEntityManager()
				.createQuery("select ba from BillingAccount ba where ba.customerAccount = :ca order by ba.code", BillingAccount.class)
				.setParameter("ca", customerAccount).getResultList();
	}

	/**
	 * The billing accounts of the subscription whose code is the service id, subscribed by the date when one is
	 * given.
	 */
	public List<BillingAccount> listByServiceId(String serviceId, Date date) {
		TypedQuery<BillingAccount> query = emWrapper.getEntityManager().createQuery(
				"select distinct s.userAccount.billingAccount from Subscription s where s.code = :serviceId"
						+ (date == null ? "" : " and (s.subscriptionDate is null or s.subscriptionDate <= :date)"),
				BillingAccount.class).setParameter("serviceId", serviceId);
		if (date != null) {
			query.setParameter("date", date);
		}
		return query.getResultList();
	}

	/**
	 * The billing accounts with a subscription subscribed by the date that has a service of the bill code
	 * (service template code), narrowed by the customer account, operator (CF OAO_ID) and billing account codes
	 * that are given.
	 */
	public List<BillingAccount> listByBillCode(String billCode, Date date, String customerAccountCode, String operatorId,
			String billingAccountCode) {
		StringBuilder jpql = new StringBuilder("select distinct ba from ServiceInstance si join si.subscription s"
				+ " join s.userAccount ua join ua.billingAccount ba where si.serviceTemplate.code = :billCode"
				+ " and (s.subscriptionDate is null or s.subscriptionDate <= :date)");
		if (customerAccountCode != null) {
			jpql.append(" and ba.customerAccount.code = :customerAccountCode");
		}
		if (operatorId != null) {
			jpql.append(" and varcharFromJson(ba.cfValues, " + BillingAccountCFsEnum.OAO_ID.name() + ", string) = :operatorId");
		}
		if (billingAccountCode != null) {
			jpql.append(" and ba.code = :billingAccountCode");
		}
		TypedQuery<BillingAccount> query = emWrapper.getEntityManager().createQuery(jpql.append(" order by ba.code").toString(), BillingAccount.class)
				.setParameter("billCode", billCode).setParameter("date", date);
		if (customerAccountCode != null) {
			query.setParameter("customerAccountCode", customerAccountCode);
		}
		if (operatorId != null) {
			query.setParameter("operatorId", operatorId);
		}
		if (billingAccountCode != null) {
			query.setParameter("billingAccountCode", billingAccountCode);
		}
		return query.getResultList();
	}
}
