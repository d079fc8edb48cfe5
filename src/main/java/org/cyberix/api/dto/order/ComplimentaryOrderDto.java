/*
 * Holds an order code and a map from element names to values, read one value at a time through
 * getMainItemElement.
 */
package org.cyberix.api.dto.order;

import java.io.Serializable;
import java.util.Map;

import org.cyberix.commons.utils.StringUtils;

public class ComplimentaryOrderDto implements Serializable {

	private static final long serialVersionUID = 3527149084229998498L;
	String orderCode;
	Map<String, String> mainItem;

	/**
	 * Returns null when the order code is blank or the map is null or empty. Otherwise it returns
	 * the map's value for elementName, which is also null for an unknown name. A blank order code
	 * with a full map still gives null.
	 */
	public String getMainItemElement(String elementName) {
		if(!StringUtils.isBlank(orderCode)) {
			if (mainItem != null && !mainItem.isEmpty()) {
				return mainItem.get(elementName);
			}
		}
		return null;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Map<String, String> getMainItem() {
		return mainItem;
	}

	public void setMainItem(Map<String, String> mainItem) {
		this.mainItem = mainItem;
	}

}
