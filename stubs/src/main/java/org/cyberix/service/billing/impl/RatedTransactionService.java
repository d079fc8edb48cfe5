// Stand-in for the platform class org.cyberix.service.billing.impl.RatedTransactionService.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.service.base.BusinessService;

public class RatedTransactionService extends BusinessService<RatedTransaction> {
}
