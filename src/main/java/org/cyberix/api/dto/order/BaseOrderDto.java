/*
 * Base order DTO that adds two groups of values to BaseDto. The ordering system and order code are
 * carried in both XML and JSON, under different names in each: Ordering_System is orderEmitter in
 * JSON, and Order_Id is orderCode. Processing type, provider code and user name are kept out of
 * XML entirely. Because of NON_NULL, any field still null is dropped from JSON output.
 */
package org.cyberix.api.dto.order;

import com.valrara.commons.enums.OrderProcessingTypeEnum;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.cyberix.api.dto.BaseDto;

@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseOrderDto  extends BaseDto {

	private static final long serialVersionUID = 7096564202088841697L;

	@XmlElement(name = "Ordering_System",required = true)
	@JsonProperty("orderEmitter")
	private String orderingSystem;

	@XmlElement(name = "Order_Id",required = true)
	@JsonProperty("orderCode")
	private String orderCode;

	/**
	 * XmlTransient keeps this field and the next two out of XML, so after unmarshalling they stay
	 * null until they are set in code.
	 */
	@XmlTransient
	private OrderProcessingTypeEnum processingType;

	@XmlTransient
	private String providerCode;

	@XmlTransient
	private String userName;

	public String getOrderingSystem() {
		return orderingSystem;
	}

	public void setOrderingSystem(String orderingSystem) {
		this.orderingSystem = orderingSystem;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public OrderProcessingTypeEnum getProcessingType() {
		return processingType;
	}

	public void setProcessingType(OrderProcessingTypeEnum processingType) {
		this.processingType = processingType;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
