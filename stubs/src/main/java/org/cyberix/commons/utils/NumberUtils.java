// Stand-in for the platform class org.cyberix.commons.utils.NumberUtils: amount arithmetic.
package org.cyberix.commons.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * [without tax, with tax, tax] from the amount without tax (enterprise) or with tax, at the tax percent (none when
     * null), rounded to the given scale.
     */
    public static BigDecimal[] computeDerivedAmounts(BigDecimal amountWithoutTax, BigDecimal amountWithTax, BigDecimal taxPercent, boolean isEnterprise, Integer rounding,
            RoundingMode roundingMode) {
        BigDecimal rate = BigDecimal.ONE.add((taxPercent == null ? BigDecimal.ZERO : taxPercent).divide(HUNDRED));
        if (isEnterprise) {
            amountWithoutTax = amountWithoutTax.setScale(rounding, roundingMode);
            amountWithTax = amountWithoutTax.multiply(rate).setScale(rounding, roundingMode);
        } else {
            amountWithTax = amountWithTax.setScale(rounding, roundingMode);
            amountWithoutTax = amountWithTax.divide(rate, rounding, roundingMode);
        }
        return new BigDecimal[] { amountWithoutTax, amountWithTax, amountWithTax.subtract(amountWithoutTax) };
    }
}
