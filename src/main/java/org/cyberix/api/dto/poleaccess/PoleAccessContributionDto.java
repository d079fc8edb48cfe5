/*
 * Value object that pairs a pole-access record id with a contribution amount and a billing date.
 * All three are set by the one constructor and can be changed later through setters. equals and
 * hashCode both use all three fields through Objects helpers, so two instances with the same
 * values, nulls included, are equal and hash alike.
 */
package org.cyberix.api.dto.poleaccess;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * Carries the pole-access contribution of a subscription.
 */
public class PoleAccessContributionDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Database id of the {@code PoleAccess} record */
    private Long poleAccessId;

    /** Contribution amount */
    private BigDecimal contribution;

    /** Billing date of the subscription */
    private Date billingDate;

    public PoleAccessContributionDto(Long poleAccessId, BigDecimal contribution, Date billingDate) {
        this.poleAccessId = poleAccessId;
        this.contribution = contribution;
        this.billingDate  = billingDate;
    }

    public Long getPoleAccessId() {
        return poleAccessId;
    }

    public void setPoleAccessId(Long poleAccessId) {
        this.poleAccessId = poleAccessId;
    }

    public BigDecimal getContribution() {
        return contribution;
    }

    public void setContribution(BigDecimal contribution) {
        this.contribution = contribution;
    }

    public Date getBillingDate() {
        return billingDate;
    }

    /**
     * The Date is kept by reference, not copied, so later changes the caller makes to it show here
     * and in equals and hashCode.
     */
    public void setBillingDate(Date billingDate) {
        this.billingDate = billingDate;
    }

    @Override
    public String toString() {
        return "PoleAccessContributionDto{"
                + "poleAccessId=" + poleAccessId
                + ", contribution=" + contribution
                + ", billingDate=" + billingDate
                + '}';
    }

    /**
     * Uses instanceof, so a subclass instance with the same three values also compares equal;
     * BigDecimal.equals counts scale, so contributions of 1.0 and 1.00 are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PoleAccessContributionDto)) {
            return false;
        }
        PoleAccessContributionDto that = (PoleAccessContributionDto) o;
        return Objects.equals(poleAccessId, that.poleAccessId)
                && Objects.equals(contribution, that.contribution)
                && Objects.equals(billingDate, that.billingDate);
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects get equal hash codes;
     * Objects.hash treats a null field as zero.
     */
    @Override
    public int hashCode() {
        return Objects.hash(poleAccessId, contribution, billingDate);
    }

}
