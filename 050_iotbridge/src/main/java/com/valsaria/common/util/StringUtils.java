/*
 * String helpers shared by the bridge's modules.
 */
package com.valsaria.common.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Concatenates the parts in order, so {"A", "_", "B"} gives A_B; a null part adds "null", as
     * string concatenation does.
     */
    public static String join(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        return joined.toString();
    }
}
