/*
 * Lists the accepted gender values and checks whether a string names one of them.
 */
package com.cyralor.onerx.service.constant;

import io.micrometer.core.instrument.util.StringUtils;

public enum GenderEnum {
    MALE,
    FEMALE,
    OTHER,
    UNSPECIFIED;

    /**
     * Blank or null input returns false before the loop, and matching ignores case, so "female"
     * passes but "F" does not.
     */
    public static boolean validGender(final String gender) {
        if (StringUtils.isBlank(gender)) {
            return false;
        }
        for (GenderEnum genderEnum : GenderEnum.values()) {
            if (genderEnum.name().equalsIgnoreCase(gender)) {
                return true;
            }
        }
        return false;
    }
}
