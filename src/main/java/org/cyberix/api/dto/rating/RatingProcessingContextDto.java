/*
 * Holds mutable cursor state while wallet operations are rated. The state is the remaining prorate
 * ratio, an index over wallet operations, the original unit amount without tax, the operations
 * collected so far, and the current service parameter with its index. The constructor sets the
 * ratio and the amount. Everything else starts at its default: index 0, an empty list, and no
 * current parameter.
 */
package org.cyberix.api.dto.rating;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.cyberix.model.billing.WalletOperation;

public class RatingProcessingContextDto {

	private double remainingProrateRatio;
	private int walletOperationIndex;
	private BigDecimal originalUnitAmountWithoutTax;
	private final List<WalletOperation> walletOperations;
	private ServiceRatingParametersDto currentServiceParameter;
	private int currentParameterIndex;

	public RatingProcessingContextDto(double remainingProrateRatio, BigDecimal originalUnitAmountWithoutTax) {
		this.walletOperations = new ArrayList<>();
		this.remainingProrateRatio = remainingProrateRatio;
		this.originalUnitAmountWithoutTax = originalUnitAmountWithoutTax;
		// Sets the index explicitly to 0. currentParameterIndex stays at its default of 0 and
		// currentServiceParameter stays null until their setters run.
		this.walletOperationIndex = 0;
	}

	public double getRemainingProrateRatio() {
		return remainingProrateRatio;
	}

	public void setRemainingProrateRatio(double remainingProrateRatio) {
		this.remainingProrateRatio = remainingProrateRatio;
	}

	public int getWalletOperationIndex() {
		return walletOperationIndex;
	}

	public void setWalletOperationIndex(int walletOperationIndex) {
		this.walletOperationIndex = walletOperationIndex;
	}

	/**
	 * Pre-increment, so the updated value is returned: from 0 the first call returns 1 and leaves
	 * the field at 1.
	 */
	public int incrementWalletOperationIndex() {
		return ++this.walletOperationIndex;
	}

	public BigDecimal getOriginalUnitAmountWithoutTax() {
		return originalUnitAmountWithoutTax;
	}

	public void setOriginalUnitAmountWithoutTax(BigDecimal originalUnitAmountWithoutTax) {
		this.originalUnitAmountWithoutTax = originalUnitAmountWithoutTax;
	}

	/**
	 * Returns the live list, so changes made through it bypass the null filter in
	 * addWalletOperation.
	 */
	public List<WalletOperation> getWalletOperations() {
		return walletOperations;
	}

	public void addWalletOperation(WalletOperation walletOperation) {
		// Null is ignored, so callers can pass an optional result without checking it first.
		if (walletOperation != null) {
			this.walletOperations.add(walletOperation);
		}
	}

	public ServiceRatingParametersDto getCurrentServiceParameter() {
		return currentServiceParameter;
	}

	public void setCurrentServiceParameter(ServiceRatingParametersDto currentServiceParameter) {
		this.currentServiceParameter = currentServiceParameter;
	}

	public int getCurrentParameterIndex() {
		return currentParameterIndex;
	}

	public void setCurrentParameterIndex(int currentParameterIndex) {
		this.currentParameterIndex = currentParameterIndex;
	}
}
