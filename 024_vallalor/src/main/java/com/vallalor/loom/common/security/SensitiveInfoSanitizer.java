package com.vallalor.loom.common.security;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Removes secrets (passwords, tokens, keys) from the connection attributes of a flow before the
 * flow leaves the process.
 */
public final class SensitiveInfoSanitizer {

    private static final Set<String> SENSITIVE_NAME_PARTS =
        Set.of("password", "secret", "token", "private-key", "privatekey", "passphrase", "credential");

    private SensitiveInfoSanitizer() {
    }

    /**
     * Whether an attribute of this name holds a secret.
     */
    private static boolean isSensitive(String attributeName) {
        if (attributeName == null) {
            return false;
        }
        String name = attributeName.toLowerCase(Locale.ROOT);
        return SENSITIVE_NAME_PARTS.stream().anyMatch(name::contains);
    }

    /**
     * Drops every secret attribute from the map, in place.
     */
    public static void sanitizeConnectionAttributes(Map<String, String> connectionAttributes) {
        if (connectionAttributes != null) {
            connectionAttributes.keySet().removeIf(SensitiveInfoSanitizer::isSensitive);
        }
    }
}
