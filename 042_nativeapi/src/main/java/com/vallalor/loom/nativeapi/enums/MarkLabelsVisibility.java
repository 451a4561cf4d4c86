package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Indicates if the label should be shown or hidden.
 */
public enum MarkLabelsVisibility {
    /**
     * hidden and visible are explicit states. mlvUseCurrent ("mlv-use-current") is a separate
     * third value that forValue accepts like the others.
     */
    mlvHidden("mlv-hidden"), ///< The label is hidden.
    mlvVisible("mlv-visible"), ///< The label is shown.
    mlvUseCurrent("mlv-use-current"); ///< [Internal]

    private String m_commandArgString;
    private MarkLabelsVisibility(String commandArgString) {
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
    public static MarkLabelsVisibility forValue(String strValue) {
        // The lookup is linear and case-sensitive; unknown text throws below.
        for (MarkLabelsVisibility val : MarkLabelsVisibility.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized MarkLabelsVisibility value '" + strValue + "'");
    }
}
