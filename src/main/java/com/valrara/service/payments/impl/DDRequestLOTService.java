/*
 * Checks whether an account operation has everything a direct-debit request needs. It returns a
 * message naming the first missing item, or null when nothing is missing. Checks run in a fixed
 * order, so each call reports only one gap. Bank coordinates come from a custom table row keyed by
 * the billing account id.
 */
package com.valrara.service.payments.impl;

import java.util.Map;

import javax.ejb.Stateless;
import javax.enterprise.inject.Specializes;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.service.custom.CustomTableService;

/**
 * Through CDI specialization, this bean replaces the inherited service wherever that service is
 * injected.
 */
@Stateless(name = "EirDDRequestLOTService")
@Specializes
public class DDRequestLOTService extends org.cyberix.service.payments.impl.DDRequestLOTService {

	public static final String TABLE_DIRECT_DEBIT_BA = "EIR_DIRECT_DEBIT_BA";
	
	@Inject
	private CustomTableService customTableService;

	public  String getMissingField(AccountOperation accountOperation, DDRequestLOT ddRequestLOT, Provider appProvider, CustomerAccount ca) throws BusinessException {
		String prefix = "AO.id:"+accountOperation.getId()+" : ";
		if (!(accountOperation instanceof RecordedInvoice)) {
			return prefix +" is not Invoice";
		}
		BillingAccount ba = ((RecordedInvoice) accountOperation).getInvoice().getBillingAccount();
		if(ba == null) {
			return prefix + "recordedInvoice.invoice.ba";
		}
		// Once the billing account is known, the prefix also names its code, e.g. "BA.code:B1
		// AO.id:7 : invoice.amount".
		prefix = "BA.code:"+ba.getCode()+" AO.id:"+accountOperation.getId()+" : ";		
		
		if (accountOperation.getUnMatchingAmount() == null) {
			return prefix + "invoice.amount";

		} else if (StringUtils.isBlank(appProvider.getDescription())) {
			return prefix + "provider.description";
		}

		// The row whose id equals the billing account id holds the coordinates; a missing row is
		// reported before any single column.
		Map<String, Object> bankCoordinates = customTableService.findById(TABLE_DIRECT_DEBIT_BA, ba.getId());
		if(bankCoordinates == null) {
			return prefix + "bankCoordinates";
		}
				
		if (bankCoordinates.get("iban") == null) {
			return prefix + "bankCoordinates.iban";
		} else if (bankCoordinates.get("bic") == null) {
			return prefix + "bankCoordinates.bic";
			
		} else if (bankCoordinates.get("mandate_id") == null) {
			return prefix + "bankCoordinates.mandate_id";
			
		} else if (bankCoordinates.get("mandate_date") == null) {
			return prefix + "accountOperation.mandate_date";
		} else if (bankCoordinates.get("ba_name") == null) {
			return prefix + "accountOperation.ba_name";
		}

		// Null means no required field is missing.
		return null;
	}
	

}
