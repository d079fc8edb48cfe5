// Stand-in for the platform enum org.cyberix.model.billing.InstanceStatusEnum: the status of a subscribed instance.
package org.cyberix.model.billing;

public enum InstanceStatusEnum {
    ACTIVE, TERMINATED
}
