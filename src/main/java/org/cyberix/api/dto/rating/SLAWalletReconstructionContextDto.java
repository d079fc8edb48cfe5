/*
 * An immutable bundle of what is needed to rebuild SLA wallet operations next to the rental
 * charge. It holds the already-rated operations, the rental operation, the SLA and rental billing
 * periods, and the SLA and rental liability dates. Every field is final and set only by the
 * constructor, with no null checks. toString allows null for the list and the rental operation,
 * printing a count of 0 and the literal "null" instead.
 */
package org.cyberix.api.dto.rating;

import java.util.Date;
import java.util.List;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.WalletOperation;

public class SLAWalletReconstructionContextDto {

	/**
	 * The caller's list is stored by reference, so the caller can still change its contents after
	 * construction.
	 */
	private final List<WalletOperation> ratedWalletOperations;
	private final WalletOperation rentalWalletOperation;
	private final DatePeriod slaBillingPeriod;
	private final DatePeriod rentalBillingPeriod;
	private final Date slaLiabilityDate;
	private final Date rentalLiabilityDate;

	public SLAWalletReconstructionContextDto(List<WalletOperation> ratedWalletOperations, WalletOperation rentalWalletOperation,
		DatePeriod slaBillingPeriod, DatePeriod rentalBillingPeriod, Date slaLiabilityDate, Date rentalLiabilityDate) {
		this.ratedWalletOperations = ratedWalletOperations;
		this.rentalWalletOperation = rentalWalletOperation;
		this.slaBillingPeriod = slaBillingPeriod;
		this.rentalBillingPeriod = rentalBillingPeriod;
		this.slaLiabilityDate = slaLiabilityDate;
		this.rentalLiabilityDate = rentalLiabilityDate;
	}

	public List<WalletOperation> getRatedWalletOperations() {
		return ratedWalletOperations;
	}

	public WalletOperation getRentalWalletOperation() {
		return rentalWalletOperation;
	}

	public DatePeriod getSlaBillingPeriod() {
		return slaBillingPeriod;
	}

	public DatePeriod getRentalBillingPeriod() {
		return rentalBillingPeriod;
	}

	public Date getSlaLiabilityDate() {
		return slaLiabilityDate;
	}

	public Date getRentalLiabilityDate() {
		return rentalLiabilityDate;
	}

	@Override
	public String toString() {
		return "SLAWalletReconstructionContextDto{" +
				"slaLiabilityDate=" + slaLiabilityDate +
				", rentalLiabilityDate=" + rentalLiabilityDate +
				", slaBillingPeriod=" + slaBillingPeriod +
				", rentalBillingPeriod=" + rentalBillingPeriod +
				", ratedWalletOperationsCount=" + (ratedWalletOperations != null ? ratedWalletOperations.size() : 0) +
				", rentalWalletOperation=" + (rentalWalletOperation != null ? rentalWalletOperation.getCode() : "null") +
				'}';
	}
}
