package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Indicates the alignment for marktype = Bar. Values indicate whether the bars should all line up on the left (for width), the center (for size), or the right (for width).
 */
public enum MarkAlignment {
    /**
     * Wire strings repeat the "mark-alignment-" prefix, so "left" alone is not accepted.
     * Declaration order is left, right, center, which matters only to ordinal().
     */
    markAlignmentLeft("mark-alignment-left"), ///< [no-doc]
    markAlignmentRight("mark-alignment-right"), ///< [no-doc]
    markAlignmentCenter("mark-alignment-center"); ///< [no-doc]

    private String m_commandArgString;
    private MarkAlignment(String commandArgString) {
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
    public static MarkAlignment forValue(String strValue) {
        // The match is case-sensitive and compares the full string.
        for (MarkAlignment val : MarkAlignment.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized MarkAlignment value '" + strValue + "'");
    }
}
