// Stand-in for the platform class org.cyberix.service.billing.impl.SubscriptionService.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.BusinessService;

public class SubscriptionService extends BusinessService<Subscription> {
}
