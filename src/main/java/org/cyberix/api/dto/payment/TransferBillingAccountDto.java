/*
 * Serializable bean for one transfer: a source and a target billing account number, a BigDecimal
 * amount and a reason text. Instances form the list held by the multi-account transfer request,
 * where each element names one target account and its share of the amount.
 */
package org.cyberix.api.dto.payment;

import java.io.Serializable;
import java.math.BigDecimal;

public class TransferBillingAccountDto implements Serializable {
	private static final long serialVersionUID = 8718364492136154925L;
	
	/**
	 * From billing account number
	 */
	private String fromBillingAccountNumber;
	
	/**
	 * To billing account number
	 */
	private String toBillingAccountNumber;
	
	/**
	 * Amount 
	 */
	private BigDecimal amount;
	
	/**
	 * Transfer reason of operation 
	 */
	private String operationReason;
	
	public String getFromBillingAccountNumber() {
		return fromBillingAccountNumber;
	}
	public void setFromBillingAccountNumber(String fromBillingAccountNumber) {
		this.fromBillingAccountNumber = fromBillingAccountNumber;
	}
	public String getToBillingAccountNumber() {
		return toBillingAccountNumber;
	}
	public void setToBillingAccountNumber(String toBillingAccountNumber) {
		this.toBillingAccountNumber = toBillingAccountNumber;
	}
	public BigDecimal getAmount() {
		return amount;
	}
	/**
	 * No check is made here, so null, zero or negative amounts are stored as given, and the
	 * BigDecimal keeps whatever scale the caller chose.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getOperationReason() {
		return operationReason;
	}

	public void setOperationReason(String operationReason) {
		this.operationReason = operationReason;
	}
}
