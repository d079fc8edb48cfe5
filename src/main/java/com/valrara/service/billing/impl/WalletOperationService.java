/*
 * Replaces the platform wallet-operation service through CDI specialization, with behaviour
 * inherited unchanged; UtilService injects this class and calls its create to save the wallet
 * operations it charges.
 */
package com.valrara.service.billing.impl;

import javax.ejb.Stateless;
import javax.enterprise.inject.Specializes;

@Stateless(name = "EirWalletOperationService")
@Specializes
public class WalletOperationService extends org.cyberix.service.billing.impl.WalletOperationService {
}
