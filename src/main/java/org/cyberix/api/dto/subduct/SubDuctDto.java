/*
 * Carries one sub-duct segment's billing data between layers and out as JSON. Jackson writes each
 * field under its snake_case @JsonProperty name and skips the three @JsonIgnore fields, so segment
 * code, length and tariff description stay internal. The full constructor fills the base billing
 * data. The split area and calculated price parts start null and are set afterwards through their
 * setters.
 */
package org.cyberix.api.dto.subduct;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class SubDuctDto implements Serializable {
    /**
     * Held at 1 so that Java-serialized instances read back across compatible edits; changing it
     * makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("segment_id")
    private Long segmentId;

    /**
     * Ignored by Jackson in both directions, so JSON input never sets it and JSON output never
     * shows it; only the constructor or the setter fills it.
     */
    @JsonIgnore
    private String segmentCode;

    @JsonIgnore
    private String segmentLength;

    @JsonProperty("billing_account_id")
    private Long billingAccountId;

    @JsonProperty("subscription_id")
    private Long subscriptionId;

    @JsonProperty("segment_area")
    private String segmentArea;
    
    /**
     * Not set by the full constructor, so it stays null until its setter runs.
     */
    @JsonProperty("segment_area_part1")
    private String segmentAreaPart1;
    
    @JsonProperty("segment_area_part2")
    private String segmentAreaPart2;

    /**
     * The JSON name says price while the Java name says tariff, so clients see this value as
     * configured_price.
     */
    @JsonProperty("configured_price")
    private BigDecimal configuredTariff;

    @JsonIgnore
    private String configuredTariffDescription;
    
    /**
     * Both calculated parts are filled only by their setters, never by either constructor.
     */
    @JsonProperty("calculated_price_part1")
    private BigDecimal calculatedTariffPart1;
    
    @JsonProperty("calculated_price_part2")
    private BigDecimal calculatedTariffPart2;

    @JsonProperty("billing_date")
    private Date billingDate;

    /**
     * The no-argument constructor lets Jackson and other reflection-based tools build an instance
     * before filling its fields through setters.
     */
    public SubDuctDto() {
    }

    /**
     * Sets every field except segmentAreaPart1, segmentAreaPart2 and the two calculated price
     * parts, which remain null.
     */
    public SubDuctDto(Long segmentId, String segmentCode, String segmentLength, Long billingAccountId,
                      Long subscriptionId, String segmentArea, BigDecimal configuredTariff, String configuredTariffDescription,
                      Date billingDate) {
        this.segmentId = segmentId;
        this.segmentCode = segmentCode;
        this.segmentLength = segmentLength;
        this.billingAccountId = billingAccountId;
        this.subscriptionId = subscriptionId;
        this.segmentArea = segmentArea;
        this.configuredTariff = configuredTariff;
        this.configuredTariffDescription = configuredTariffDescription;
        this.billingDate = billingDate;
    }

    // Getters and Setters
    public Long getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(Long segmentId) {
        this.segmentId = segmentId;
    }

    public String getSegmentCode() {
        return segmentCode;
    }

    public void setSegmentCode(String segmentCode) {
        this.segmentCode = segmentCode;
    }

    public String getSegmentLength() {
        return segmentLength;
    }

    public void setSegmentLength(String segmentLength) {
        this.segmentLength = segmentLength;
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

    public String getSegmentArea() {
        return segmentArea;
    }

    public void setSegmentArea(String segmentArea) {
        this.segmentArea = segmentArea;
    }

    public String getSegmentAreaPart1() {
        return segmentAreaPart1;
    }

    public void setSegmentAreaPart1(String segmentAreaPart1) {
        this.segmentAreaPart1 = segmentAreaPart1;
    }

    public String getSegmentAreaPart2() {
        return segmentAreaPart2;
    }

    public void setSegmentAreaPart2(String segmentAreaPart2) {
        this.segmentAreaPart2 = segmentAreaPart2;
    }

    public BigDecimal getConfiguredTariff() {
        return configuredTariff;
    }

    public void setConfiguredTariff(BigDecimal configuredTariff) {
        this.configuredTariff = configuredTariff;
    }

    public String getConfiguredTariffDescription() {
        return configuredTariffDescription;
    }

    public void setConfiguredTariffDescription(String configuredTariffDescription) {
        this.configuredTariffDescription = configuredTariffDescription;
    }

    public BigDecimal getCalculatedTariffPart1() {
		return calculatedTariffPart1;
	}

	public void setCalculatedTariffPart1(BigDecimal calculatedTariffPart1) {
		this.calculatedTariffPart1 = calculatedTariffPart1;
	}

	public BigDecimal getCalculatedTariffPart2() {
		return calculatedTariffPart2;
	}

	public void setCalculatedTariffPart2(BigDecimal calculatedTariffPart2) {
		this.calculatedTariffPart2 = calculatedTariffPart2;
	}

	public Date getBillingDate() {
        return billingDate;
    }

    public void setBillingDate(Date billingDate) {
        this.billingDate = billingDate;
    }

    @Override
    public String toString() {
        // Leaves out segmentLength, configuredTariffDescription and both area parts, so logs show
        // only the listed fields. Date and BigDecimal values print through their own toString.
        return "SubDuctDto{" +
                "segmentId=" + segmentId +
                ", segmentCode='" + segmentCode + '\'' +
                ", billingAccountId=" + billingAccountId +
                ", subscriptionId=" + subscriptionId +
                ", segmentArea='" + segmentArea + '\'' +
                ", configuredTariff=" + configuredTariff +
                ", calculatedTariffPart1=" + calculatedTariffPart1 +
                ", calculatedTariffPart2=" + calculatedTariffPart2 +
                ", billingDate=" + billingDate +
                '}';
    }
}
