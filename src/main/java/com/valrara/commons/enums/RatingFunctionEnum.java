package com.valrara.commons.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum representing rating function codes.
 */
public enum RatingFunctionEnum {

    SEA("SEA"),
    WES("WES"),
    WES1EP("WES1EP"),
    WESF("WESF"),
    WUP("WUP"),
    BPU("BPU"),
    ELINE("ELINE"),
    EIL("EIL");

    private final String code;

    // Static lookup cache for case-insensitive code resolution
    private static final Map<String, RatingFunctionEnum> LOOKUP = new HashMap<>();

    static {
        for (RatingFunctionEnum function : RatingFunctionEnum.values()) {
            LOOKUP.put(function.code.toUpperCase(), function);
        }
    }

    RatingFunctionEnum(String code) {
        this.code = code;
    }

    /**
     * Returns the raw string code for this enum value.
     *
     * @return the code string
     */
    public String getCode() {
        return code;
    }

    /**
     * Resolves a {@link RatingFunctionEnum} from a case-insensitive code string.
     *
     * @param code the code string to resolve (e.g. "wup")
     * @return the matching enum
     * @throws IllegalArgumentException if no match is found
     */
    public static RatingFunctionEnum fromCode(String code) {
        if (code == null || code.trim().isEmpty()) {
            throw new IllegalArgumentException("Rating function code cannot be null or empty");
        }

        RatingFunctionEnum result = LOOKUP.get(code.toUpperCase());
        if (result == null) {
            throw new IllegalArgumentException("Unknown rating function code: " + code);
        }
        return result;
    }

    /**
     * Safely attempts to resolve a {@link RatingFunctionEnum} without throwing.
     *
     * @param code the code to retrieve
     * @return the matching enum, or {@code null} if not found or invalid
     */
    public static RatingFunctionEnum safeValueOf(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        return LOOKUP.get(code.toUpperCase());
    }
}
