package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * As used by [[publicLineStyle::start]].
 */
public enum LineEnd {
    /**
     * none is a real value with the string "none", not an absent field. openArrow is written as
     * "open-arrow".
     */
    none("none"), ///< Indicates no end is drawn at the end of the hyperline
    arrow("arrow"), ///< Indicates an arrow is drawn at the end of the hyperline
    openArrow("open-arrow"), ///< Indicates an open arrow is drawn at the end of the hyperline
    dot("dot"); ///< Indicates a dot is drawn at the end of the hyperline

    private String m_commandArgString;
    private LineEnd(String commandArgString) {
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
    public static LineEnd forValue(String strValue) {
        // The lookup is case-sensitive, so "Open-Arrow" or "openArrow" does not match and throws
        // below.
        for (LineEnd val : LineEnd.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LineEnd value '" + strValue + "'");
    }
}
