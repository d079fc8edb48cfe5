/*
 * Value object for a subscription's pole-access data: the record id, a barcode, the subscription
 * id and the billing account id. All four are set by one four-argument constructor and can be
 * changed through setters. equals and hashCode compare all four fields with Objects helpers, so
 * instances work as set members or map keys as long as their fields stay unchanged.
 */
package org.cyberix.api.dto.poleaccess;

import java.io.Serializable;
import java.util.Objects;

/**
 * Carries the pole-access attributes of a subscription.
 */
public class PoleAccessDto implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Database id of the {@code PoleAccess} record
	 */
	private Long poleAccessId;

	/**
	 * Barcode assigned to the subscription
	 */
	private String barCode;

	/**
	 * Database id of the subscription.
	 */
	private Long subscriptionId;
	
	/**
	 * Database id of the billingAccount.
	 */
	private Long billingAccountId;

	/**
	 * The arguments go in the order record id, barcode, subscription id, billing account id; the
	 * two trailing Long ids are easy to swap because the compiler cannot tell them apart.
	 */
	public PoleAccessDto(Long poleAccessId, String barCode, Long subscriptionId, Long billingAccountId) {
		super();
		this.poleAccessId = poleAccessId;
		this.barCode = barCode;
		this.subscriptionId = subscriptionId;
		this.billingAccountId = billingAccountId;
	}

	public Long getPoleAccessId() {
		return poleAccessId;
	}

	public void setPoleAccessId(Long poleAccessId) {
		this.poleAccessId = poleAccessId;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	
	public Long getBillingAccountId() {
		return billingAccountId;
	}

	public void setBillingAccountId(Long billingAccountId) {
		this.billingAccountId = billingAccountId;
	}

	public Long getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(Long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	/**
	 * Only the barcode is quoted, so a null barcode prints as barCode='null' while null ids print
	 * bare.
	 */
	@Override
	public String toString() {
		return "PoleAccessDto{"
				+ "poleAccessId=" + poleAccessId
				+ ", barCode='" + barCode + '\''
				+ ", subscriptionId=" + subscriptionId
				+ ", billingAccountId=" + billingAccountId
				+ '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PoleAccessDto)) {
			return false;
		}
		PoleAccessDto that = (PoleAccessDto) o;
		return Objects.equals(poleAccessId, that.poleAccessId)
				&& Objects.equals(barCode, that.barCode)
				&& Objects.equals(subscriptionId, that.subscriptionId)
				&& Objects.equals(billingAccountId, that.billingAccountId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(poleAccessId, barCode, subscriptionId, billingAccountId);
	}
}
