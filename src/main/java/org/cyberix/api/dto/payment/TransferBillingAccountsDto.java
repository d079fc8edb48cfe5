package org.cyberix.api.dto.payment;

import java.math.BigDecimal;
import java.util.List;

public class TransferBillingAccountsDto extends BaseAccountOperationDto {
	private static final long serialVersionUID = 6313806439797438746L;
	
	/**
	 * From billing account number
	 */
	private String fromBillingAccountNumber;
	
	/**
	 * Total amount of AO that should be transfered to other billing accounts
	 */
	private BigDecimal totalAmount;
	
	/**
	 * Information about transfer of account operations
	 */
	private List<TransferBillingAccountDto> toBillingAccounts;

	public String getFromBillingAccountNumber() {
		return fromBillingAccountNumber;
	}

	public void setFromBillingAccountNumber(String fromBillingAccountNumber) {
		this.fromBillingAccountNumber = fromBillingAccountNumber;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public List<TransferBillingAccountDto> getToBillingAccounts() {
		return toBillingAccounts;
	}

	public void setToBillingAccounts(List<TransferBillingAccountDto> toBillingAccounts) {
		this.toBillingAccounts = toBillingAccounts;
	}

}
