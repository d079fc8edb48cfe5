// Stand-in for the platform class org.cyberix.service.billing.impl.SubscriptionService.
package org.cyberix.service.billing.impl;

import java.util.List;

import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.BusinessService;

public class SubscriptionService extends BusinessService<Subscription> {

    /** The subscriptions whose code is in the list. */
    public List<Subscription> findByCodes(List<String> codes) {
        if (codes == null || codes.isEmpty()) {
            return List.of();
        }
        return getEntityManager().createQuery("from Subscription s where s.code in (:codes)", Subscription.class).setParameter("codes", codes).getResultList();
    }
}
