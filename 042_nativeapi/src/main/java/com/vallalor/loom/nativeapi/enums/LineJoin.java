package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * \enum LineJoin
 * Describes the corners formed by the line
 */
public enum LineJoin {
    bevel("bevel"), ///< A bevel is used to join the intersection at the corners. This is equivalent to a miter of zero length and produces a flat corner
    miter("miter"), ///< A miter is used to join the intersection at the corners, producing a sharp corner
    /**
     * For a line 6 units wide, the rounded corner has radius 3.
     */
    round("round"); ///< A circular sector is drawn at the corner with a radius equal to one half the line width, producing a rounded corner

    private String m_commandArgString;
    private LineJoin(String commandArgString) {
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
    public static LineJoin forValue(String strValue) {
        // "round" is shared with LineCap. Each enum resolves it on its own, so the same JSON text
        // yields either type depending on the target field.
        for (LineJoin val : LineJoin.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LineJoin value '" + strValue + "'");
    }
}
