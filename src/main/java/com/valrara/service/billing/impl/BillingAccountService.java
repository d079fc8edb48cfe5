package com.valrara.service.billing.impl;

import com.valrara.commons.enums.customfields.BillingAccountCFsEnum;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.commons.utils.QueryBuilder;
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
	@SuppressWarnings("unchecked")
	public List<BillingAccount> listByServiceId(String serviceId, Date date) {
		QueryBuilder queryBuilder = new QueryBuilder("select distinct s.userAccount.billingAccount from Subscription s");
		queryBuilder.addCriterion("s.code", "=", serviceId, false);
		queryBuilder.addCriterion("s.subscriptionDate", "<=", date, false, true);
		return queryBuilder.getQuery(emWrapper.getEntityManager()).getResultList();
	}

	/**
	 * The billing accounts with a subscription subscribed by the date that has a service of the bill code
	 * (service template code), narrowed by the customer account, operator (CF OAO_ID) and billing account codes
	 * that are given.
	 */
	@SuppressWarnings("unchecked")
	public List<BillingAccount> listByBillCode(String billCode, Date date, String customerAccountCode, String operatorId,
			String billingAccountCode) {
		QueryBuilder queryBuilder = new QueryBuilder("select distinct ba from ServiceInstance si join si.subscription s join s.userAccount ua join ua.billingAccount ba");
		queryBuilder.addCriterion("si.serviceTemplate.code", "=", billCode, false);
		queryBuilder.addCriterion("s.subscriptionDate", "<=", date, false, true);
		queryBuilder.addCriterion("ba.customerAccount.code", "=", customerAccountCode, false);
		if (operatorId != null) {
			queryBuilder.addSqlCriterion("varcharFromJson(ba.cfValues, " + BillingAccountCFsEnum.OAO_ID.name() + ", string) = :operatorId", "operatorId", operatorId);
		}
		queryBuilder.addCriterion("ba.code", "=", billingAccountCode, false);
		queryBuilder.addOrderCriterion("ba.code", true);
		return queryBuilder.getQuery(emWrapper.getEntityManager()).getResultList();
	}
}
