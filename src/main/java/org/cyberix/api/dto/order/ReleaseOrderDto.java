/*
 * Carries the extra inputs of an order release on top of the shared fields in BaseOrderDto: a
 * cancel reason code and description, a release description and a release status drawn from
 * OrderStatusEnum. NON_NULL inclusion makes Jackson leave unset fields out of JSON output, and
 * field access lets JAXB bind the private fields directly.
 */
package org.cyberix.api.dto.order;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.model.order.OrderStatusEnum;

@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ReleaseOrderDto extends BaseOrderDto {

	private static final long serialVersionUID = 5297742680682894133L;
	
	private String cancelReasonCode;
	
	private String cancelDescription;	
	
	private String releaseDescription;

	/**
	 * Uses the order model's status enum, so only that enum's constants can be supplied here.
	 */
	private OrderStatusEnum releaseStatus;

	public String getCancelReasonCode() {
		return cancelReasonCode;
	}

	public void setCancelReasonCode(String cancelReasonCode) {
		this.cancelReasonCode = cancelReasonCode;
	}

	public String getCancelDescription() {
		return cancelDescription;
	}

	public void setCancelDescription(String cancelDescription) {
		this.cancelDescription = cancelDescription;
	}
	
	public String getReleaseDescription() {
		return releaseDescription;
	}

	public void setReleaseDescription(String releaseDescription) {
		this.releaseDescription = releaseDescription;
	}

	public OrderStatusEnum getReleaseStatus() {
		return releaseStatus;
	}

	public void setReleaseStatus(OrderStatusEnum releaseStatus) {
		this.releaseStatus = releaseStatus;
	}
}
