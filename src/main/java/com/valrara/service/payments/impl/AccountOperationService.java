package com.valrara.service.payments.impl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.TypedQuery;

import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.RecordedInvoice;

/**
 * Totals of a billing account's account operations, those whose custom field BILLING_ACCOUNT_NUMBER holds the
 * billing account's code. Debits count positive, credits negative.
 */
@Stateless
public class AccountOperationService {

	private static final String OF_BILLING_ACCOUNT = "varcharFromJson(ao.cfValues, BILLING_ACCOUNT_NUMBER, string) = :baNumber";

	@Inject
	@CyberixJpa
	private EntityManagerWrapper emWrapper;

	/**
	 * The payments and adjustments (every operation but an invoice) recorded after the billing account's last
	 * invoice, or all of them when it has none.
	 */
	public BigDecimal getPaymentsAndAdjustmentsTotal(BillingAccount billingAccount) {
		RecordedInvoice lastInvoice = getLastRecordedInvoice(billingAccount);
		boolean since = lastInvoice != null && lastInvoice.getTransactionDate() != null;
		TypedQuery<Object[]> query = emWrapper.getEntityManager().createQuery(
				"select ao.transactionCategory, sum(ao.amount) from AccountOperation ao where type(ao) <> RecordedInvoice and "
						+ OF_BILLING_ACCOUNT + (since ? " and ao.transactionDate > :since" : "") + " group by ao.transactionCategory",
				Object[].class)
				.setParameter("baNumber", billingAccount.getCode());
		if (since) {
			query.setParameter("since", lastInvoice.getTransactionDate());
		}
		BigDecimal total = BigDecimal.ZERO;
		for (Object[] row : query.getResultList()) {
			BigDecimal sum = row[1] == null ? BigDecimal.ZERO : (BigDecimal) row[1];
			total = row[0] == OperationCategoryEnum.CREDIT ? total.subtract(sum) : total.add(sum);
		}
		return total;
	}

	/**
	 * The amount of the billing account's last invoice, zero when it has none.
	 */
	public BigDecimal getLastInvoiceAmount(BillingAccount billingAccount) {
		RecordedInvoice lastInvoice = getLastRecordedInvoice(billingAccount);
		return lastInvoice == null ? BigDecimal.ZERO : signedAmount(lastInvoice);
	}

	/**
	 * The billing account's open operations (not fully matched) dated within the period, bounds included, oldest
	 * first.
	 */
	public List<AccountOperation> listOpenOperations(BillingAccount billingAccount, Date from, Date to) {
		return emWrapper.getEntityManager().createQuery(
				"select ao from AccountOperation ao where " + OF_BILLING_ACCOUNT
						+ " and (ao.unMatchingAmount is null or ao.unMatchingAmount <> 0)"
						+ " and ao.transactionDate between :from and :to order by ao.transactionDate, ao.id", AccountOperation.class)
				.setParameter("baNumber", billingAccount.getCode())
				.setParameter("from", from)
				.setParameter("to", to)
				.getResultList();
	}

	private RecordedInvoice getLastRecordedInvoice(BillingAccount billingAccount) {
		List<RecordedInvoice> invoices = emWrapper.getEntityManager().createQuery(
				"select ao from RecordedInvoice ao where " + OF_BILLING_ACCOUNT
						+ " order by ao.transactionDate desc nulls last, ao.id desc", RecordedInvoice.class)
				.setParameter("baNumber", billingAccount.getCode())
				.setMaxResults(1)
				.getResultList();
		return invoices.isEmpty() ? null : invoices.get(0);
	}

	private BigDecimal signedAmount(AccountOperation accountOperation) {
		BigDecimal amount = accountOperation.getAmount() == null ? BigDecimal.ZERO : accountOperation.getAmount();
		return accountOperation.getTransactionCategory() == OperationCategoryEnum.CREDIT ? amount.negate() : amount;
	}
}
