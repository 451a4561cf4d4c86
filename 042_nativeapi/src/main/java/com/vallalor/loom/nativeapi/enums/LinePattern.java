package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * As used by [[publicLineStyle::style]].  Defines the shape of the actual drawn line (excluding line ends, start/stop, etc).
 */
public enum LinePattern {
    /**
     * none draws nothing along the segment but is still a valid value, serialized as "none". Line
     * ends are outside this enum.
     */
    none("none"), ///< Indicates that nothing is drawn along the line segment.
    solid("solid"), ///< Indicates that a solid line is being drawn along the line segment
    dashed("dashed"), ///< Indicates that a dashed line is being drawn along the line segment
    dotted("dotted"); ///< Indicates that a dotted line is being drawn along the line segment

    private String m_commandArgString;
    private LinePattern(String commandArgString) {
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
    public static LinePattern forValue(String strValue) {
        // The match is exact and case-sensitive, so "Dashed" or "dash" throws the RuntimeException
        // below.
        for (LinePattern val : LinePattern.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LinePattern value '" + strValue + "'");
    }
}
