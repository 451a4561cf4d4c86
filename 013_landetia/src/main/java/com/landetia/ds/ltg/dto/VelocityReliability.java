/*
 * Lists the reliability levels of a storm's motion estimate, each paired with a fixed integer
 * code. The from method maps a code back to its constant.
 */
package com.landetia.ds.ltg.dto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Velocity reliability is designed to tell whether the storm tracking (specifically its motion vector) is reliable or not, broken down into 5 levels:\n" +
        "* NOT_AVAILABLE: not enough history available to estimate motion\n" +
        "* UNPHYSICAL: estimated storm motion exceeds 120 km/h\n" +
        "* LOW: the default assumption once any given storm has enough history to initialize its motion estimate.\n" +
        "* MEDIUM and HIGH: LOW reliability can be promoted to MEDIUM or HIGH once there's enough consistency between recent storm motion estimates",
        example = "MEDIUM", enumAsRef = true)
public enum VelocityReliability {
    NOT_AVAILABLE(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3),
    UNPHYSICAL(4);

    /**
     * The codes are stored explicitly, so reordering the constants does not change them, unlike
     * ordinal().
     */
    private final int value;

    VelocityReliability(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static VelocityReliability from(final int value) {
        for (VelocityReliability reliability : VelocityReliability.values()) {
            if (reliability.value == value) {
                return reliability;
            }
        }
        // A code with no constant, such as 7, yields null rather than an exception, so callers
        // must check for null.
        return null;
    }
}
