/*
 * Keeps the configuration keys whose values are secret, as registered by the config classes, and
 * masks such values for logging.
 */
package com.valsaria.iotbridge.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigRedactor {

    private static final String MASK = "********";
    private static final Set<String> sensitiveKeys = ConcurrentHashMap.newKeySet();

    private ConfigRedactor() {
    }

    /**
     * Registers the value of every static String constant of configClass marked @Sensitive as a
     * secret key.
     */
    public static void registerKeys(Class<?> configClass) {
        for (Field field : configClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Sensitive.class) && Modifier.isStatic(field.getModifiers())
                    && field.getType() == String.class) {
                try {
                    field.setAccessible(true);
                    sensitiveKeys.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Unable to read the key " + field, e);
                }
            }
        }
    }

    public static boolean isSensitive(String key) {
        return sensitiveKeys.contains(key);
    }

    /**
     * The mask in place of a set value; null stays null.
     */
    public static String redact(String value) {
        return value == null ? null : MASK;
    }
}
