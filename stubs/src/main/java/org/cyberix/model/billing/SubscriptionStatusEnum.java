// Stand-in for the platform enum org.cyberix.model.billing.SubscriptionStatusEnum.
package org.cyberix.model.billing;

public enum SubscriptionStatusEnum {
    CREATED, ACTIVE, SUSPENDED, RESILIATED, CANCELED
}
