package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class RatedTransactionDto  implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description ;
	
	private Date usageDate; 
	
	private Date startDate; 
	
	private Date endDate; 
	
	private Long invoiceSubCategoryId ;
	
	private Long walletId;
	
	private Long invoiceAgregateFId;
		
	private BigDecimal taxPercent;
	private BigDecimal quantity;
	private BigDecimal amountWithoutTax;
	private BigDecimal amountWithTax;
	private BigDecimal amountTax;
	private Integer calls;
	
	private Date transdateTo;
	
	private Date rebateFromDate; 
	
	private Date rebateToDate; 
	private Long subscriptionId;
	private String subscriptionCode;
	private String endpointA;
	private String endpointAaddress;
	private String endpointB;
	private String endpointBaddress;
	private String endpointX;
	private String endpointXaddress;
	
	
	
	/**
	 * @return the description
	 */
		
	public String getDescription() {
		return description;
	}


	/**
	 * @param description the description to set
	 */
	
	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * @return the usageDate
	 */
	
	public Date getUsageDate() {
		return usageDate;
	}


	/**
	 * @param usageDate the usageDate to set
	 */
	
	public void setUsageDate(Date usageDate) {
		this.usageDate = usageDate;
	}


	/**
	 * @return the startDate
	 */
	
	public Date getStartDate() {
		return startDate;
	}


	/**
	 * @param startDate the startDate to set
	 */
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	/**
	 * @return the endDate
	 */
	
	public Date getEndDate() {
		return endDate;
	}


	/**
	 * @param endDate the endDate to set
	 */
	
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}


	/**
	 * @return the invoiceSubCategoryId
	 */
	
	public Long getInvoiceSubCategoryId() {
		return invoiceSubCategoryId;
	}


	/**
	 * @param invoiceSubCategoryId the invoiceSubCategoryId to set
	 */
	
	public void setInvoiceSubCategoryId(Long invoiceSubCategoryId) {
		this.invoiceSubCategoryId = invoiceSubCategoryId;
	}


	/**
	 * @return the walletId
	 */
	
	public Long getWalletId() {
		return walletId;
	}


	/**
	 * @param walletId the walletId to set
	 */
	
	public void setWalletId(Long walletId) {
		this.walletId = walletId;
	}


	/**
	 * @return the invoiceAgregateFId
	 */
	
	public Long getInvoiceAgregateFId() {
		return invoiceAgregateFId;
	}


	/**
	 * @param invoiceAgregateFId the invoiceAgregateFId to set
	 */
	
	public void setInvoiceAgregateFId(Long invoiceAgregateFId) {
		this.invoiceAgregateFId = invoiceAgregateFId;
	}


	/**
	 * @return the taxPercent
	 */
	
	public BigDecimal getTaxPercent() {
		return taxPercent;
	}


	/**
	 * @param taxPercent the taxPercent to set
	 */
	
	public void setTaxPercent(BigDecimal taxPercent) {
		this.taxPercent = taxPercent;
	}


	/**
	 * @return the quantity
	 */
	
	public BigDecimal getQuantity() {
		return quantity;
	}


	/**
	 * @param quantity the quantity to set
	 */
	
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}


	/**
	 * @return the amountWithoutTax
	 */
	
	public BigDecimal getAmountWithoutTax() {
		return amountWithoutTax;
	}


	/**
	 * @param amountWithoutTax the amountWithoutTax to set
	 */
	
	public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
		this.amountWithoutTax = amountWithoutTax;
	}


	/**
	 * @return the amountWithTax
	 */
	
	public BigDecimal getAmountWithTax() {
		return amountWithTax;
	}


	/**
	 * @param amountWithTax the amountWithTax to set
	 */
	
	public void setAmountWithTax(BigDecimal amountWithTax) {
		this.amountWithTax = amountWithTax;
	}


	/**
	 * @return the amountTax
	 */
	
	public BigDecimal getAmountTax() {
		return amountTax;
	}


	/**
	 * @param amountTax the amountTax to set
	 */
	
	public void setAmountTax(BigDecimal amountTax) {
		this.amountTax = amountTax;
	}


	/**
	 * @return the calls
	 */
	
	public Integer getCalls() {
		return calls;
	}


	/**
	 * @param calls the calls to set
	 */
	
	public void setCalls(Integer calls) {
		this.calls = calls;
	}


	/**
	 * @return the transdateTo
	 */
	
	public Date getTransdateTo() {
		return transdateTo;
	}


	/**
	 * @param transdateTo the transdateTo to set
	 */
	
	public void setTransdateTo(Date transdateTo) {
		this.transdateTo = transdateTo;
	}


	/**
	 * @return the rebateFromDate
	 */
	
	public Date getRebateFromDate() {
		return rebateFromDate;
	}


	/**
	 * @param rebateFromDate the rebateFromDate to set
	 */
	
	public void setRebateFromDate(Date rebateFromDate) {
		this.rebateFromDate = rebateFromDate;
	}


	/**
	 * @return the rebateToDate
	 */
	
	public Date getRebateToDate() {
		return rebateToDate;
	}


	/**
	 * @param rebateToDate the rebateToDate to set
	 */
	
	public void setRebateToDate(Date rebateToDate) {
		this.rebateToDate = rebateToDate;
	}


	/**
	 * @return the subscriptionId
	 */
	
	public Long getSubscriptionId() {
		return subscriptionId;
	}


	/**
	 * @param subscriptionId the subscriptionId to set
	 */
	
	public void setSubscriptionId(Long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}


	/**
	 * @return the subscriptionCode
	 */
	
	public String getSubscriptionCode() {
		return subscriptionCode;
	}


	/**
	 * @param subscriptionCode the subscriptionCode to set
	 */
	
	public void setSubscriptionCode(String subscriptionCode) {
		this.subscriptionCode = subscriptionCode;
	}


	/**
	 * @return the endpointA
	 */
	
	public String getEndpointA() {
		return endpointA;
	}


	/**
	 * @param endpointA the endpointA to set
	 */
	
	public void setEndpointA(String endpointA) {
		this.endpointA = endpointA;
	}


	/**
	 * @return the endpointAaddress
	 */
	
	public String getEndpointAaddress() {
		return endpointAaddress;
	}


	/**
	 * @param endpointAaddress the endpointAaddress to set
	 */
	
	public void setEndpointAaddress(String endpointAaddress) {
		this.endpointAaddress = endpointAaddress;
	}


	/**
	 * @return the endpointB
	 */
	
	public String getEndpointB() {
		return endpointB;
	}


	/**
	 * @param endpointB the endpointB to set
	 */
	
	public void setEndpointB(String endpointB) {
		this.endpointB = endpointB;
	}


	/**
	 * @return the endpointBaddress
	 */
	
	public String getEndpointBaddress() {
		return endpointBaddress;
	}


	/**
	 * @param endpointBaddress the endpointBaddress to set
	 */
	
	public void setEndpointBaddress(String endpointBaddress) {
		this.endpointBaddress = endpointBaddress;
	}


	/**
	 * @return the endpointX
	 */
	
	public String getEndpointX() {
		return endpointX;
	}


	/**
	 * @param endpointX the endpointX to set
	 */
	
	public void setEndpointX(String endpointX) {
		this.endpointX = endpointX;
	}


	/**
	 * @return the endpointXaddress
	 */
	
	public String getEndpointXaddress() {
		return endpointXaddress;
	}


	/**
	 * @param endpointXaddress the endpointXaddress to set
	 */
	
	public void setEndpointXaddress(String endpointXaddress) {
		this.endpointXaddress = endpointXaddress;
	}

	
	
	
}
