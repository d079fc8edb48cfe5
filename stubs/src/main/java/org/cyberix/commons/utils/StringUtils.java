// Stand-in for the platform class org.cyberix.commons.utils.StringUtils.
package org.cyberix.commons.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static String trimToNull(String value) {
        return isBlank(value) ? null : value.trim();
    }
}
