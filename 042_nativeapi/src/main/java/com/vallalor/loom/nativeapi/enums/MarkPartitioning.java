package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Describes how marks are partitioned along different axes.
 */
public enum MarkPartitioning {
    /**
     * There are only two values, so JSON carries "nested" or "replicated". Any other text,
     * including an empty string, throws RuntimeException from forValue.
     */
    nested("nested"), ///< Marks are nested into different partitions along different axes
    replicated("replicated"); ///< Marks are replicated without being nested

    private String m_commandArgString;
    private MarkPartitioning(String commandArgString) {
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
    public static MarkPartitioning forValue(String strValue) {
        // A null input fails here with NullPointerException from equals.
        for (MarkPartitioning val : MarkPartitioning.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized MarkPartitioning value '" + strValue + "'");
    }
}
