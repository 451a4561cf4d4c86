package com.vallalor.config.value;

/**
 * The values used when a lookup names no default of its own.
 */
public final class DefaultValue {
    public static final Boolean BOOLEAN = Boolean.FALSE;

    private DefaultValue() {
    }
}
