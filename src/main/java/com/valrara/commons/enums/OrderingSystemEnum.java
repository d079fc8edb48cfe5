package com.valrara.commons.enums;

/**
 * Enum representing valid ordering systems.
 */
public enum OrderingSystemEnum {

    UG("UG"),

    OMS("OMS"),

    WSLAM("WSLAM");

    /**
     * The ordering system code
     */
    private final String code;

    /**
     * Enum constructor
     *
     * @param code ordering system code
     */
    OrderingSystemEnum(String code) {
        this.code = code;
    }

    /**
     * {@return the ordering system code}
     */
    public String getCode() {
        return code;
    }

    /**
     * Retrieves the corresponding {@link OrderingSystemEnum} for the given code.
     *
     * @param code the string value to match (case-insensitive)
     * @return the {@link OrderingSystemEnum} matching the given code, or {@code null} if none matches
     */
    public static OrderingSystemEnum fromValue(String code) {
        if (code == null) {
            return null;
        }
        for (OrderingSystemEnum os : OrderingSystemEnum.values()) {
            if (os.getCode().equalsIgnoreCase(code)) {
                return os;
            }
        }
        return null;
    }

    /**
     * Checks whether the given code corresponds to a valid {@link OrderingSystemEnum}.
     * @param code the string to validate
     * @return {@code true} if a matching enum exists, otherwise {@code false}
     */
    public static boolean isValid(String code) {
        return fromValue(code) != null;
    }
}
