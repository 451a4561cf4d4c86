package com.cyralor.onerx.service.constant;

/**
 * Whether a vendor's orders go to doctors who speak the patient's language first.
 */
public enum LanguageRoutingMode {
    OFF, PREFERRED;

    /** Unknown or blank values mean OFF. */
    public static LanguageRoutingMode from(final String value) {
        if (value != null) {
            for (LanguageRoutingMode mode : values()) {
                if (mode.name().equalsIgnoreCase(value.trim())) {
                    return mode;
                }
            }
        }
        return OFF;
    }

    public boolean isEnabled() {
        return this != OFF;
    }
}
