package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Describes how markers should be displayed in the view.
 */
public enum MarkMarkersMode {
    /**
     * Separators differ: mmmAuto is "mmm-auto" with a hyphen, while the rest use underscores, such
     * as "mmm_all". forValue needs the exact form, so "mmm-all" throws.
     */
    mmmAuto("mmm-auto"), ///< Automatically determine when markers are required.
    mmm_all("mmm_all"), ///< Draw markers for all the cases.
    mmm_none("mmm_none"), ///< Do not draw markers in the view.
    mmm_default("mmm_default"); ///< The old way to determine when markers are necessary.

    private String m_commandArgString;
    private MarkMarkersMode(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    /**
     * Retrieves the command arg string for the enum
     */
    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    /**
     * Retrieves the enum value based off the command arg string
     * @param strValue String value to convert to enum value
     */
    @JsonCreator
    public static MarkMarkersMode forValue(String strValue) {
        // Matching is by string, not by constant name, so "mmmAuto" is rejected too.
        for (MarkMarkersMode val : MarkMarkersMode.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized MarkMarkersMode value '" + strValue + "'");
    }
}
