package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Defines the type of marks a layer contains, a line, a point or an area.
 */
public enum MarkType {
    point("point"), ///< A layer of point marks is displayed.
    line("line"), ///< A layer of line marks is displayed.
    area("area"), ///< A layer of area marks is displayed.
    /**
     * invalid is a normal constant, so "invalid" deserializes successfully. Only strings outside
     * these four throw.
     */
    invalid("invalid"); ///< Value to indicate an invalid mark type

    private String m_commandArgString;
    private MarkType(String commandArgString) {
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
    public static MarkType forValue(String strValue) {
        // The match is case-sensitive, so "Point" or "LINE" fails. The scan returns the first
        // match in declaration order.
        for (MarkType val : MarkType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized MarkType value '" + strValue + "'");
    }
}
