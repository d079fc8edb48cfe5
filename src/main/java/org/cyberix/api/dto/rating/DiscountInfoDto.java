package org.cyberix.api.dto.rating;

import java.math.BigDecimal;

/**
 * A flat discount to apply: a factor (0.3 for 30 %) when a percentage, else an amount.
 */
public class DiscountInfoDto {

	private final boolean percent;
	private final BigDecimal discount;

	public DiscountInfoDto(boolean percent, BigDecimal discount) {
		this.percent = percent;
		this.discount = discount;
	}

	public boolean isPercent() {
		return percent;
	}

	public BigDecimal getDiscount() {
		return discount;
	}
}
