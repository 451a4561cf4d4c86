package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Describes whether something should or shouldn't be displayed (such as if the hyperline should be visible at all or if an item such as an arrow should
 * be visible as well or left hidden), or if the value should be automatically determined.
 */
public enum LineVisibility {
    /**
     * automatic leaves the choice to context, so it is a third state rather than a default for on
     * or off. All three round-trip through JSON by their strings.
     */
    automatic("automatic"), ///< Determines whether the property is either visible or invisible based on the context
    on("on"), ///< The property is displayed
    off("off"); ///< The property is hidden

    private String m_commandArgString;
    private LineVisibility(String commandArgString) {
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
    public static LineVisibility forValue(String strValue) {
        for (LineVisibility val : LineVisibility.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Empty or unknown text throws here, and the message quotes the input.
        throw new RuntimeException("Unrecognized LineVisibility value '" + strValue + "'");
    }
}
