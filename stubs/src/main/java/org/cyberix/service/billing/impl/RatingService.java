// Stand-in for the platform class org.cyberix.service.billing.impl.RatingService: the amounts of a rated operation.
package org.cyberix.service.billing.impl;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.cyberix.commons.utils.NumberUtils;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.Provider;
import org.cyberix.service.base.BusinessService;
import org.cyberix.util.ApplicationProvider;

public class RatingService extends BusinessService<WalletOperation> {

    @Inject
    @ApplicationProvider
    private Provider appProvider;

    /**
     * Sets the unit amounts and the amounts of the quantity, the one with tax (enterprise: without tax) given, the
     * others derived at the operation's tax percent and rounded as the provider says.
     */
    public void calculateAmounts(WalletOperation walletOperation, BigDecimal unitAmountWithoutTax, BigDecimal unitAmountWithTax) {
        BigDecimal quantity = walletOperation.getQuantity() == null ? BigDecimal.ONE : walletOperation.getQuantity();
        BigDecimal[] unitAmounts = NumberUtils.computeDerivedAmounts(unitAmountWithoutTax, unitAmountWithTax, walletOperation.getTaxPercent(), appProvider.isEntreprise(),
                appProvider.getRounding(), appProvider.getRoundingMode().getRoundingMode());
        BigDecimal[] amounts = NumberUtils.computeDerivedAmounts(appProvider.isEntreprise() ? unitAmountWithoutTax.multiply(quantity) : null,
                appProvider.isEntreprise() ? null : unitAmountWithTax.multiply(quantity), walletOperation.getTaxPercent(), appProvider.isEntreprise(), appProvider.getRounding(),
                appProvider.getRoundingMode().getRoundingMode());
        walletOperation.setUnitAmountWithoutTax(unitAmounts[0]);
        walletOperation.setUnitAmountWithTax(unitAmounts[1]);
        walletOperation.setUnitAmountTax(unitAmounts[2]);
        walletOperation.setAmountWithoutTax(amounts[0]);
        walletOperation.setAmountWithTax(amounts[1]);
        walletOperation.setAmountTax(amounts[2]);
    }
}
