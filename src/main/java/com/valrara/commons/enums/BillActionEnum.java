package com.valrara.commons.enums;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Enum representing the bill action
 */
public enum BillActionEnum {

    P, C, CH, CX, M, CN, CU, SN, RB, TOS, TNS, COS, CNS,
    CA, MI, T;

    // Cache of all enum names
    private static final Set<String> ENUM_NAMES_CACHE = new HashSet<>();

    static {
        for (BillActionEnum action : values()) {
            ENUM_NAMES_CACHE.add(action.name());
        }
    }

    /**
     * Check if a string exists as an enum value (case-insensitive).
     */
    public static boolean contains(String value) {
        return !StringUtils.isBlank(value)
                && ENUM_NAMES_CACHE.contains(value.toUpperCase());
    }

    /**
     * Get enum from string (case-insensitive).
     * Throws IllegalArgumentException if not found.
     */
    public static BillActionEnum valueOfIgnoreCase(String billAction) {
        if (StringUtils.isNotBlank(billAction)) {
            String upper = billAction.toUpperCase();
            if (ENUM_NAMES_CACHE.contains(upper)) {
                return BillActionEnum.valueOf(upper);
            }
        }
        throw new IllegalArgumentException("No enum constant found for bill action: " + billAction);
    }
}
