/*
 * Serializable holder for an account operation id and a reason text, exposed through plain getters
 * and setters; the reversal request and the multi-account transfer request in this package extend
 * it and inherit both fields.
 */
package org.cyberix.api.dto.payment;

import java.io.Serializable;

public class BaseAccountOperationDto implements Serializable {

	private static final long serialVersionUID = -2696205013634488895L;

	/**
	 * Account operation Id
	 */
	private Long accountOperationId;
	
	/**
	 * Transfer reason of operation 
	 */
	private String operationReason;

	public Long getAccountOperationId() {
		return accountOperationId;
	}

	public void setAccountOperationId(Long accountOperationId) {
		this.accountOperationId = accountOperationId;
	}

	public String getOperationReason() {
		return operationReason;
	}

	public void setOperationReason(String operationReason) {
		this.operationReason = operationReason;
	}
}
