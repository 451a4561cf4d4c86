package com.cyralor.onerx.service.constant;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Enum for OneRx properties
 * Maps property enum names with actual property names
 */
@Getter
@RequiredArgsConstructor
public enum OnerxPropertyEnum {

    // Minimum and maximum slot durations
    MINIMUM_SLOT_DURATION("min.slot.duration"),
    MAXIMUM_SLOT_DURATION("max.slot.duration");

    private final String propertyName;

    /**
     * Get property enum by property name
     *
     * @param propertyName Property name
     * @return OnerxPropertyEnum or null if not found
     */
    public static OnerxPropertyEnum fromPropertyName(final String propertyName) {
        if (propertyName == null) {
            return null;
        }

        for (OnerxPropertyEnum property : OnerxPropertyEnum.values()) {
            // The match ignores case, so "MIN.SLOT.DURATION" also resolves to
            // MINIMUM_SLOT_DURATION.
            if (property.getPropertyName().equalsIgnoreCase(propertyName)) {
                return property;
            }
        }

        // Unknown names return null rather than throwing, so callers must null-check the result.
        return null;
    }
}
