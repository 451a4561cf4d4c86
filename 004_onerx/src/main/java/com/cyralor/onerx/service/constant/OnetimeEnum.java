package com.cyralor.onerx.service.constant;

/**
 * The one-time (master list) groups; the code is the property_code of their rows.
 */
public enum OnetimeEnum {
    DOCTOR_EDUCATION, DOCTOR_SPECIALIZATION, ALLOW_OFFLINE_RX_ACCEPTANCE, SPECIALIZATION, VOITEKK_GATEWAY,
    VOITEKK_GATEWAY_CALLER_ID_FORMAT, CONDITIONS, ALLERGIES;

    public String getCode() {
        return name();
    }

    public String getName() {
        return name();
    }

    /** Matches the name or the code in any case; null when none does. */
    public static OnetimeEnum fromName(final String name) {
        if (name != null) {
            for (OnetimeEnum value : values()) {
                if (value.name().equalsIgnoreCase(name.trim())) {
                    return value;
                }
            }
        }
        return null;
    }
}
