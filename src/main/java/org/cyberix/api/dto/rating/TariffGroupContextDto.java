/*
 * Running state while tariffs are applied across a number of rating groups. The constructor takes
 * the one-shot flag and the quantity from a RatingGroupContextDto and fixes them, together with
 * the group count and both prorate ratios. The remaining ratio, the current group index, the last
 * tariff record and the three amounts are updated through setters as the groups are processed.
 */
package org.cyberix.api.dto.rating;

import java.math.BigDecimal;

import org.cyberix.api.dto.tariff.TariffRecordDto;
import org.cyberix.model.billing.WalletOperation;

public class TariffGroupContextDto {

	private final boolean oneShot;
	private final BigDecimal quantity;
	private final int groupCount;
	private final double parameterProrateRatio;
	private final double totalTariffProrateRatio;
	/**
	 * Starts equal to totalTariffProrateRatio, so with a total of 0.75 the remaining ratio begins
	 * at 0.75 and is then lowered by the caller through the setter.
	 */
	private double remainingTariffProrateRatio;
	/**
	 * Starts at 0. lastTariffRecord and tariffToApply start null until their setters run.
	 */
	private int currentGroupIndex;
	private TariffRecordDto lastTariffRecord;
	private BigDecimal totalUnitAmountWithoutTax;
	private BigDecimal totalAmountWithoutTax;
	private BigDecimal tariffToApply;

	public TariffGroupContextDto(RatingGroupContextDto ratingContext, int groupCount, double parameterProrateRatio,
			double totalTariffProrateRatio) {
		ServiceRatingParameterGroupDto ratingGroup = ratingContext.getRatingGroup();
		WalletOperation walletOperation = ratingContext.getWalletOperationToRate();
		boolean isOneShot = ratingContext.isOneShot();
		// One-shot charges take the quantity from the wallet operation. Other charges take it from
		// the group, so only the object actually read must be non-null. A context whose wallet
		// operation to rate is null works for recurring charges but throws for one-shot charges.
		BigDecimal quantity = isOneShot ? walletOperation.getQuantity() : ratingGroup.getQuantity();

		// The totals start at ZERO rather than null so that callers can add to them straight away.
		this.totalUnitAmountWithoutTax = BigDecimal.ZERO;
		this.totalAmountWithoutTax = BigDecimal.ZERO;
		this.oneShot = isOneShot;
		this.quantity = quantity;
		this.groupCount = groupCount;
		this.parameterProrateRatio = parameterProrateRatio;
		this.totalTariffProrateRatio = totalTariffProrateRatio;
		this.remainingTariffProrateRatio = totalTariffProrateRatio;
	}

	public boolean isOneShot() {
		return oneShot;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public double getParameterProrateRatio() {
		return parameterProrateRatio;
	}

	public double getTotalTariffProrateRatio() {
		return totalTariffProrateRatio;
	}

	public double getRemainingTariffProrateRatio() {
		return remainingTariffProrateRatio;
	}

	public void setRemainingTariffProrateRatio(double remainingTariffProrateRatio) {
		this.remainingTariffProrateRatio = remainingTariffProrateRatio;
	}

	public int getCurrentGroupIndex() {
		return currentGroupIndex;
	}

	public void setCurrentGroupIndex(int currentGroupIndex) {
		this.currentGroupIndex = currentGroupIndex;
	}

	public TariffRecordDto getLastTariffRecord() {
		return lastTariffRecord;
	}

	public void setLastTariffRecord(TariffRecordDto lastTariffRecord) {
		this.lastTariffRecord = lastTariffRecord;
	}

	public BigDecimal getTotalUnitAmountWithoutTax() {
		return totalUnitAmountWithoutTax;
	}

	public void setTotalUnitAmountWithoutTax(BigDecimal totalUnitAmountWithoutTax) {
		this.totalUnitAmountWithoutTax = totalUnitAmountWithoutTax;
	}

	public BigDecimal getTotalAmountWithoutTax() {
		return totalAmountWithoutTax;
	}

	public void setTotalAmountWithoutTax(BigDecimal totalAmountWithoutTax) {
		this.totalAmountWithoutTax = totalAmountWithoutTax;
	}

	public BigDecimal getTariffToApply() {
		return tariffToApply;
	}

	public void setTariffToApply(BigDecimal tariffToApply) {
		this.tariffToApply = tariffToApply;
	}
}
