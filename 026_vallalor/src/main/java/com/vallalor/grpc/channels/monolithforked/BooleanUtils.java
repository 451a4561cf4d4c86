package com.vallalor.grpc.channels.monolithforked;

/** Reads configuration flags: "true", "yes", "on" and "1" (any case, surrounding blanks ignored) are true. */
final class BooleanUtils {
    private BooleanUtils() {
    }

    static Boolean toBool(String value) {
        if (null == value) {
            return Boolean.FALSE;
        }
        String v = value.trim().toLowerCase();
        return "true".equals(v) || "yes".equals(v) || "on".equals(v) || "1".equals(v);
    }
}
