package org.cyberix.api.commons;

/**
 * Conversions of text values used by the API, the jobs and the scripts.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Parses a long.
     *
     * @param value        the text.
     * @param defaultValue returned when the text is blank or not a long.
     * @return the value.
     */
    public static Long toLong(String value, Long defaultValue) {
        try {
            return value == null ? defaultValue : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Tells whether a text is a number.
     *
     * @param value the text.
     * @return true when it parses as a double.
     */
    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }
}
