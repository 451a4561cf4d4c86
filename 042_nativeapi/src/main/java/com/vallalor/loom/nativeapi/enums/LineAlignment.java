package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * With center, a line of width 4 at position 10 spans 8 to 12. With inset, the whole line stays
 * inside the area. Both travel as their command arg strings.
 */
public enum LineAlignment {
    center("center"), ///< A line of width W is drawn at a position calculated by the specified position plus/minus W/2
    inset("inset"); ///< The entire line is drawn inside the containing area

    private String m_commandArgString;
    private LineAlignment(String commandArgString) {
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
    public static LineAlignment forValue(String strValue) {
        for (LineAlignment val : LineAlignment.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LineAlignment value '" + strValue + "'");
    }
}
