package com.valrara.commons;

import java.util.Arrays;
import java.util.List;

/**
 * Enum representing density classifications.
 * Provides methods for priority-based comparison and parsing.
 */
public enum DensityLevel {
    HH,
    HM,
    MH,
    MM,
    UNKNOWN; // Fallback for unrecognised values

    /**
     * Priority order used when comparing density levels.
     */
    private static final List<DensityLevel> PRIORITY_ORDER =
            Arrays.asList(HH, HM, MH, MM, UNKNOWN);

    /**
     * Returns the priority index for this density level.
     * Lower values represent higher priority.
     */
    public int getPriority() {
        return PRIORITY_ORDER.indexOf(this);
    }

    /**
     * Compares this density level against another based on priority ordering.
     */
    public int compareByPriority(DensityLevel other) {
        return Integer.compare(this.getPriority(), other.getPriority());
    }

    /**
     * Safely parses a string into a {@link DensityLevel}.
     * <p>
     * Returns {@code UNKNOWN} for null, empty, or unrecognised values.
     * </p>
     */
    public static DensityLevel fromCode(String code) {
        if (code == null || code.trim().isEmpty()) {
            return UNKNOWN;
        }
        try {
            return DensityLevel.valueOf(code.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
