/*
 * The result of computing a tariff, in one of two shapes. One carries the unit amount, the total
 * amount and the tariff applied, with the skip flag false. The other carries only the skip flag,
 * with all three amounts null. The remaining tariff prorate ratio starts at 0.0 in both shapes and
 * is set separately.
 */
package org.cyberix.api.dto.rating;

import java.math.BigDecimal;

public class TariffComputationResultDto {
	private BigDecimal totalUnitAmountWithoutTax;
	private BigDecimal totalAmountWithoutTax;
	private BigDecimal tariffToApply;
	private boolean skipServiceParameter;
	private double remainingTariffProrateRatio;

	public TariffComputationResultDto(BigDecimal totalUnitAmountWithoutTax, BigDecimal totalAmountWithoutTax,
			BigDecimal tariffToApply) {
		this.totalUnitAmountWithoutTax = totalUnitAmountWithoutTax;
		this.totalAmountWithoutTax = totalAmountWithoutTax;
		this.tariffToApply = tariffToApply;
	}

	/**
	 * All the BigDecimal fields stay null in this shape, so read them only when
	 * isSkipServiceParameter is false.
	 */
	public TariffComputationResultDto(boolean skipServiceParameter) {
		this.skipServiceParameter = skipServiceParameter;
	}

	public BigDecimal getTotalUnitAmountWithoutTax() {
		return totalUnitAmountWithoutTax;
	}

	public BigDecimal getTotalAmountWithoutTax() {
		return totalAmountWithoutTax;
	}

	public BigDecimal getTariffToApply() {
		return tariffToApply;
	}

	public boolean isSkipServiceParameter() {
		return skipServiceParameter;
	}

	public void setSkipServiceParameter(boolean skipServiceParameter) {
		this.skipServiceParameter = skipServiceParameter;
	}

	public double getRemainingTariffProrateRatio() {
		return remainingTariffProrateRatio;
	}

	public void setRemainingTariffProrateRatio(double remainingTariffProrateRatio) {
		this.remainingTariffProrateRatio = remainingTariffProrateRatio;
	}
}
