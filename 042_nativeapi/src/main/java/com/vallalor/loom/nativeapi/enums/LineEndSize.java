package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * As used by [[publicLineStyle::startEndSize]].  The value indicates the scale of line end relative to the base scale, allowing the end to be rendered
 * in 'normal' scale, large scale or small scale, or on a scale in between.
 */
public enum LineEndSize {
    /**
     * Declaration order runs smallest to largest, so ordinal() and compareTo rank the sizes.
     * Insert any new size at its place in the scale rather than at the end.
     */
    smallest("smallest"), ///< Indicates that the smallest end should be drawn
    smaller("smaller"), ///< Indicates that the second smallest end should be drawn
    small("small"), ///< Indicates that a small end should be drawn
    medium("medium"), ///< Indicates that a medium sized end should be drawn
    large("large"), ///< Indicates that a large end should be drawn
    larger("larger"), ///< Indicates that an even larger end should be drawn
    largest("largest"); ///< Indicates that the largest end should be drawn

    private String m_commandArgString;
    private LineEndSize(String commandArgString) {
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
    public static LineEndSize forValue(String strValue) {
        // Only the string matters here, so reordering constants leaves the JSON unchanged.
        for (LineEndSize val : LineEndSize.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LineEndSize value '" + strValue + "'");
    }
}
