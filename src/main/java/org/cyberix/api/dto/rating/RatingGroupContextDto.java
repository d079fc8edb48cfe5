/*
 * Holds the inputs and running state for rating one parameter group of a service. Most references
 * (the group, charge type, service, account, customer, offer, prorate ratio, date bounds,
 * termination order number and accumulated quantity) are fixed at construction. The wallet
 * operation to rate, the skip flag and the parameter count can change later through setters. Rated
 * wallet operations build up in an internal list that starts empty. TariffGroupContextDto reads
 * the group, the wallet operation to rate and the one-shot flag from this object when it is
 * constructed.
 */
package org.cyberix.api.dto.rating;

import com.valrara.commons.enums.ChargeTypeEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.crm.Customer;

public class RatingGroupContextDto {

	private final ServiceRatingParameterGroupDto ratingGroup;
	/**
	 * Not final because setWalletOperationToRate can replace it. A TariffGroupContextDto built
	 * before the replacement keeps the quantity it read at that time.
	 */
	private WalletOperation walletOperationToRate;
	private final ChargeTypeEnum chargeType;
	private final boolean quantityBased;
	private final ServiceTemplate serviceTemplate;
	private final ServiceInstance serviceInstance;
	private final BillingAccount billingAccount;
	private final Customer customer;
	private final OfferTemplate offerTemplate;
	private final double totalProrateRatio;

	private final Date minGroupDate;
	private final Date maxGroupDate;
	private final Date overallStartDate;
	private final Date overallEndDate;
	private final String terminationOrderNumber;
	/**
	 * Set once here and kept apart from the group's own accumulatedQuantity, which
	 * ServiceRatingParameterGroupDto lets callers change afterwards.
	 */
	private final BigDecimal accumulatedQuantity;
	/**
	 * The reference is final but the list's contents grow through addRatedWalletOperation.
	 */
	private final List<WalletOperation> ratedWalletOperations;

	/**
	 * Both fields take Java defaults until their setters run: false for the skip flag and 0 for
	 * the count.
	 */
	private boolean skipProcessingGroups;
	private int parameterCount;

	public RatingGroupContextDto(ServiceRatingParameterGroupDto ratingGroup, WalletOperation walletOperation,
			ChargeTypeEnum chargeType, boolean quantityBased, ServiceTemplate serviceTemplate, ServiceInstance serviceInstance,
			BillingAccount billingAccount, Customer customer, OfferTemplate offerTemplate,
			double totalProrateRatio, Date minGroupDate, Date maxGroupDate,
			Date overallStartDate, Date overallEndDate, String terminationOrderNumber,
			BigDecimal accumulatedQuantity) {
		super();
		// The list is created before the other fields so that addRatedWalletOperation works
		// straight after construction and the getter never returns null.
		this.ratedWalletOperations = new ArrayList<>();
		this.ratingGroup = ratingGroup;
		this.walletOperationToRate = walletOperation;
		this.chargeType = chargeType;
		this.quantityBased = quantityBased;
		this.serviceTemplate = serviceTemplate;
		this.serviceInstance = serviceInstance;
		this.billingAccount = billingAccount;
		this.customer = customer;
		this.offerTemplate = offerTemplate;
		this.totalProrateRatio = totalProrateRatio;
		this.minGroupDate = minGroupDate;
		this.maxGroupDate = maxGroupDate;
		this.overallStartDate = overallStartDate;
		this.overallEndDate = overallEndDate;
		this.terminationOrderNumber = terminationOrderNumber;
		this.accumulatedQuantity = accumulatedQuantity;
	}
	
	/**
	 * Worked out from chargeType on each call rather than stored. TariffGroupContextDto relies on
	 * it to choose between the wallet operation's quantity and the group's quantity.
	 */
	public boolean isOneShot() {
		return chargeType.isOneShot();
	}

	public void addRatedWalletOperation(WalletOperation walletOperation) {
		// Null operations are dropped, so the list size counts only real operations. Adding the
		// same instance twice stores it twice.
		if (walletOperation != null) {
			ratedWalletOperations.add(walletOperation);
		}
	}

	public ServiceRatingParameterGroupDto getRatingGroup() {
		return ratingGroup;
	}

	public WalletOperation getWalletOperationToRate() {
		return walletOperationToRate;
	}

	public ChargeTypeEnum getChargeType() {
		return chargeType;
	}

	public boolean isQuantityBased() {
		return quantityBased;
	}

	public ServiceTemplate getServiceTemplate() {
		return serviceTemplate;
	}

	public ServiceInstance getServiceInstance() {
		return serviceInstance;
	}

	public BillingAccount getBillingAccount() {
		return billingAccount;
	}

	public Customer getCustomer() {
		return customer;
	}

	public OfferTemplate getOfferTemplate() {
		return offerTemplate;
	}

	public double getTotalProrateRatio() {
		return totalProrateRatio;
	}

	public Date getMinGroupDate() {
		return minGroupDate;
	}

	public Date getMaxGroupDate() {
		return maxGroupDate;
	}

	public Date getOverallStartDate() {
		return overallStartDate;
	}

	public Date getOverallEndDate() {
		return overallEndDate;
	}

	public String getTerminationOrderNumber() {
		return terminationOrderNumber;
	}

	public BigDecimal getAccumulatedQuantity() {
		return accumulatedQuantity;
	}

	/**
	 * Returns the internal list itself, not a copy. Anything added through this reference skips
	 * the null check in addRatedWalletOperation.
	 */
	public List<WalletOperation> getRatedWalletOperations() {
		return ratedWalletOperations;
	}

	public boolean isSkipProcessingGroups() {
		return skipProcessingGroups;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	public void setSkipProcessingGroups(boolean skipProcessingGroups) {
		this.skipProcessingGroups = skipProcessingGroups;
	}

	public void setParameterCount(int parameterCount) {
		this.parameterCount = parameterCount;
	}

	public void setWalletOperationToRate(WalletOperation walletOperationToRate) {
		this.walletOperationToRate = walletOperationToRate;
	}
}
