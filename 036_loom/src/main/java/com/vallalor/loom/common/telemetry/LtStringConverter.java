package com.vallalor.loom.common.telemetry;

/**
 * Converts names to the forms telemetry reports them in.
 */
public final class LtStringConverter {
    private LtStringConverter() {
    }

    /**
     * "flowEditSession" gives "flow_edit_session", "NoOpAsyncRunner" gives "no_op_async_runner" and
     * "HTTPRequest" gives "http_request". Null gives null.
     */
    public static String CamelCaseToSnakeCase(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c) && i > 0) {
                char previous = name.charAt(i - 1);
                boolean nextIsLower = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
                if (Character.isLowerCase(previous) || Character.isDigit(previous)
                        || (Character.isUpperCase(previous) && nextIsLower)) {
                    result.append('_');
                }
            }
            result.append(Character.toLowerCase(c));
        }
        return result.toString();
    }
}
