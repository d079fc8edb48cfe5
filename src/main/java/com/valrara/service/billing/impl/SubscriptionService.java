/*
 * Replaces the platform subscription service at its injection points through CDI specialization,
 * and inherits all of its behaviour unchanged.
 */
package com.valrara.service.billing.impl;

import javax.ejb.Stateless;
import javax.enterprise.inject.Specializes;

@Stateless(name = "EirSubscriptionService")
@Specializes
public class SubscriptionService extends org.cyberix.service.billing.impl.SubscriptionService {
}
