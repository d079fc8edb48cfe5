// Stand-in for the platform class org.cyberix.service.billing.impl.WalletOperationService.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.service.base.BusinessService;

public class WalletOperationService extends BusinessService<WalletOperation> {
}
