// Stand-in for the platform class org.cyberix.model.order.OrderStatusEnum.
package org.cyberix.model.order;

public enum OrderStatusEnum {
    IN_CREATION, PENDING, IN_PROGRESS, WAITING, HELD, DEFERRED, REJECTED, COMPLETED, CANCELLED
}
