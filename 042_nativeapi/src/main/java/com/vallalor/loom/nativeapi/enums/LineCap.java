package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * \enum LineCap
 * Define the end points of the line
 */
public enum LineCap {
    /**
     * Only flat stops at the final point; square, round and triangle all draw beyond it.
     */
    flat("flat"), ///< The beginning and end of the line are cut off at right angles to the direction of the line. Partial line is not drawn outside the final point of the line
    square("square"), ///< The beginning and the end of the line are cut off at right angles to the direction of the line. Partial lines are drawn outside the final point
    round("round"), ///< The end of the line is rounded off. Partial lines are drawn outside the final point
    triangle("triangle"); ///< The end of the line is cut triangular to the direction of the line. Partial lines are drawn outside the final point

    private String m_commandArgString;
    private LineCap(String commandArgString) {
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
    public static LineCap forValue(String strValue) {
        // "round" also appears in LineJoin. They do not clash, because this lookup scans only
        // LineCap constants and matches case-sensitively.
        for (LineCap val : LineCap.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Unknown or empty input throws here. Null throws NullPointerException from equals before
        // this line is reached.
        throw new RuntimeException("Unrecognized LineCap value '" + strValue + "'");
    }
}
