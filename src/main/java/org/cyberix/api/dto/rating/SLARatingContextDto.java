/*
 * An immutable rating window for SLA charges: the first wallet operation plus start and end dates,
 * or a marker that rating should be skipped. Both public constructors pass through the private
 * one. The three-argument form always sets skip to false. The boolean form always leaves the
 * operation and dates null, so callers must check shouldSkipRating before reading them.
 */
package org.cyberix.api.dto.rating;

import java.util.Date;

import org.cyberix.model.billing.WalletOperation;

public class SLARatingContextDto {

	private final WalletOperation firstWalletOperation;
	private final Date ratingStartDate;
	private final Date ratingEndDate;
	private final boolean shouldSkipRating;

	public SLARatingContextDto(WalletOperation firstWalletOperation, Date ratingStartDate, Date ratingEndDate) {
		this(firstWalletOperation, ratingStartDate, ratingEndDate, false);
	}

	/**
	 * Called with false, this gives a context that does not skip but has null dates and a null
	 * operation.
	 */
	public SLARatingContextDto(boolean shouldSkipRating) {
		this(null, null, null, shouldSkipRating);
	}

	private SLARatingContextDto(WalletOperation firstWalletOperation, Date ratingStartDate, Date ratingEndDate, boolean shouldSkipRating) {
		this.firstWalletOperation = firstWalletOperation;
		this.ratingStartDate = ratingStartDate;
		this.ratingEndDate = ratingEndDate;
		this.shouldSkipRating = shouldSkipRating;
	}

	public WalletOperation getFirstWalletOperation() {
		return firstWalletOperation;
	}

	public Date getRatingStartDate() {
		return ratingStartDate;
	}

	public Date getRatingEndDate() {
		return ratingEndDate;
	}

	public boolean shouldSkipRating() {
		return shouldSkipRating;
	}

	@Override
	public String toString() {
		return "SLARatingContextDto{" +
				"ratingStartDate=" + ratingStartDate +
				", ratingEndDate=" + ratingEndDate +
				", shouldSkipRating=" + shouldSkipRating +
				", firstWalletOperation=" + (firstWalletOperation != null ? firstWalletOperation.getCode() : "null") +
				'}';
	}
}
