package org.cyberix.api.dto.rating;

import java.math.BigDecimal;

/**
 * Collects the totals from processing tariffs, along with two separate control flags: one to exit
 * tariff processing and one to skip the current service parameter. The constructor starts both
 * totals at ZERO. tariffToApply stays null and both flags stay false until their setters run.
 */
public class TariffProcessingResultDto {
	private BigDecimal totalUnitAmountWithoutTax;
	private BigDecimal totalAmountWithoutTax;
	private BigDecimal tariffToApply;
	private boolean exitTariff;
	private boolean skipServiceParameter;

	public TariffProcessingResultDto() {
		this.totalUnitAmountWithoutTax = BigDecimal.ZERO;
		this.totalAmountWithoutTax = BigDecimal.ZERO;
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

	public boolean isExitTariff() {
		return exitTariff;
	}

	public void setExitTariff(boolean exitTariff) {
		this.exitTariff = exitTariff;
	}

	public boolean isSkipServiceParameter() {
		return skipServiceParameter;
	}

	public void setSkipServiceParameter(boolean skipServiceParameter) {
		this.skipServiceParameter = skipServiceParameter;
	}
}
