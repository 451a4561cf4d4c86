/* Stand-in for the discovery engine's ModelUtil: the model's date format and a null-safe equals. */
package com.fennerix.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.TimeZone;

public final class ModelUtil {

    private ModelUtil() {
    }

    /** A new ISO 8601 UTC format each call, since a DateFormat is not thread-safe. */
    public static DateFormat getDateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static boolean safeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
