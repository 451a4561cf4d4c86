package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Wire strings carry the "lim-" prefix, so limStep is "lim-step". A bare "step" is rejected by
 * forValue with a RuntimeException.
 */
public enum LineInterpolationMode {
    limLinear("lim-linear"), ///< Linear interpolation
    limStep("lim-step"), ///< Step line
    limJump("lim-jump"); ///< Disconnected line with jump

    private String m_commandArgString;
    private LineInterpolationMode(String commandArgString) {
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
    public static LineInterpolationMode forValue(String strValue) {
        // Null input throws NullPointerException from equals instead of the RuntimeException
        // below.
        for (LineInterpolationMode val : LineInterpolationMode.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LineInterpolationMode value '" + strValue + "'");
    }
}
