/*
 * Adds to SearchResponse a list of orders, which JAXB writes as one repeated element per order.
 */
package org.cyberix.api.dto.order;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.response.SearchResponse;

/**
 * A page of orders.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class OrdersResponseDto extends SearchResponse {

	/**
	 * Each order becomes its own Wholesale_Billing element, with no element wrapping the list.
	 */
	@XmlElement(name = "Wholesale_Billing")
	private List<OrderDto> orders = new ArrayList<>();

	public List<OrderDto> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderDto> orders) {
		this.orders = orders;
	}
}
