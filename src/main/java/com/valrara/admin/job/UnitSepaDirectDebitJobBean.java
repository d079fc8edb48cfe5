/*
 * Extends the base SEPA direct-debit job bean so that a payment or refund it creates also carries
 * the billing account number custom field taken from a recorded invoice on the same direct-debit
 * request item. The base class builds and matches the operation, and this override only adds the
 * copied field afterwards.
 */
package com.valrara.admin.job;

import com.valrara.commons.enums.customfields.AccountOperationCFsEnum;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.enterprise.inject.Specializes;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoAllOperationUnmatchedException;
import org.cyberix.admin.exception.UnbalanceAmountException;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.RecordedInvoice;

@Stateless(name = "EirUnitSepaDirectDebitJobBean")
@Specializes
public class UnitSepaDirectDebitJobBean extends org.cyberix.admin.job.UnitSepaDirectDebitJobBean{
	

	
	/**
	 * Returns the operation built by the base class, with BILLING_ACCOUNT_NUMBER set when a source
	 * value is found; otherwise it is returned unchanged.
	 */
	@Override
	public <T extends AccountOperation> T createPaymentOrRefund(DDRequestItem ddRequestItem, PaymentMethodEnum paymentMethodEnum, BigDecimal amount,
            CustomerAccount customerAccount, String reference, String bankLot, Date depositDate, Date bankCollectionDate, Date dueDate, Date transactionDate,
            List<AccountOperation> occForMatching, boolean isToMatching, MatchingTypeEnum matchingTypeEnum)
            throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {

		T automatedPayment = super.createPaymentOrRefund(ddRequestItem, paymentMethodEnum, amount, customerAccount, reference, bankLot, depositDate, bankCollectionDate,
		        dueDate, transactionDate, occForMatching, isToMatching, matchingTypeEnum);

		String billingAccountNumber = null;
		// Reads the request item attached to the created operation, not the ddRequestItem
		// argument, and stops at the first RecordedInvoice even if its field is null, so later
		// invoices are never consulted.
		for (AccountOperation ao : automatedPayment.getDdRequestItem().getAccountOperations()) {
		    if (ao instanceof RecordedInvoice) {
		        // The cast requires the stored custom field value to be a String; any other type
		        // throws ClassCastException after the payment has been created.
		        billingAccountNumber = (String) ao.getCfValue(AccountOperationCFsEnum.BILLING_ACCOUNT_NUMBER.name());
		        break;
		    }
		}

		// Copy the billing account number of the recorded invoice onto the created payment or refund
		if (billingAccountNumber != null) {
		    automatedPayment.setCfValue(AccountOperationCFsEnum.BILLING_ACCOUNT_NUMBER.name(), billingAccountNumber);
		}
		
        return automatedPayment;
    }

}
