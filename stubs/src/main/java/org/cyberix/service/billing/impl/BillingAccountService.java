// Stand-in for the platform class org.cyberix.service.billing.impl.BillingAccountService.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.service.base.BusinessService;

public class BillingAccountService extends BusinessService<BillingAccount> {
}
