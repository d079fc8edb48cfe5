package com.valrara.commons.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;

/**
 * Result wrapper for tariff search operations.
 *
 * Contains the list of matching tariffs and/or any business exception that occurred.
 */
public class TariffSearchResult {

    /**
     * List of tariff configurations that match the search criteria
     */
    private List<Map<String, Object>> tariffRecords = new ArrayList<>();

    /**
     * The actual charge amount of the tariff
     */
    private BigDecimal chargeAmount;

    /**
     * Business exception if one occurred during the search
     * Null if search was successful
     */
    private BusinessException exception;

    public TariffSearchResult(List<Map<String, Object>> tariffRecords) {
        // A null list becomes an empty one. Since the field also starts empty, tariffRecords is
        // never null.
        this.tariffRecords = tariffRecords != null ? tariffRecords : new ArrayList<>();
    }

    /**
     * Records stay empty and exception stays null here. hasChargeAmount tells this case apart.
     */
    public TariffSearchResult(BigDecimal chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public TariffSearchResult(BusinessException exception) {
        this.exception = exception;
    }

    public TariffSearchResult(List<Map<String, Object>> tariffRecords, BusinessException exception) {
        this.tariffRecords = tariffRecords != null ? tariffRecords : new ArrayList<>();
        this.exception = exception;
    }

    /**
     * A result can carry data and an exception together, so callers must check hasException on its
     * own.
     */
    public TariffSearchResult(BigDecimal chargeAmount, BusinessException exception) {
        this.chargeAmount = chargeAmount;
        this.exception = exception;
    }

    public List<Map<String, Object>> getTariffRecords() {
        return tariffRecords;
    }

    public BigDecimal getChargeAmount() {
        return chargeAmount;
    }

    public BusinessException getException() {
        return exception;
    }

    public boolean hasException() {
        return exception != null;
    }

    public boolean hasRecords() {
        return tariffRecords != null && !tariffRecords.isEmpty();
    }

    /**
     * Returns the record at index 0, or null when there are no records.
     */
    public Map<String, Object> getLastTariff() {
        if (hasRecords()) {
            return tariffRecords.get(0);
        }
        return null;
    }

    public boolean hasChargeAmount() {
        return chargeAmount != null;
    }

    @Override
    public String toString() {
        return "TariffSearchResult{" +
                "tariffRecords=" + (tariffRecords != null ? tariffRecords.size() + " record(s)" : "none") +
                ", chargeAmount=" + chargeAmount +
                ", exception=" + (exception != null ? exception.getMessage() : "none") +
                '}';
    }
}
