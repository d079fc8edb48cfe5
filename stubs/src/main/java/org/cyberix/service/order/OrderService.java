// Stand-in for the platform class org.cyberix.service.order.OrderService.
package org.cyberix.service.order;

import org.cyberix.model.order.Order;
import org.cyberix.service.base.BusinessService;

public class OrderService extends BusinessService<Order> {
}
