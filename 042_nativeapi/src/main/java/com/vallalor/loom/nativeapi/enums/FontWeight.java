/*
 * Two constants carrying "font-weight-" prefixed strings, which are what Jackson writes and what
 * forValue expects when reading.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FontWeight {
    fontWeightNormal("font-weight-normal"),
    fontWeightBold("font-weight-bold");

    private String m_commandArgString;

    private FontWeight(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FontWeight forValue(String strValue) {
        // Shorter forms such as "bold" do not match; only the full "font-weight-bold" string
        // returns fontWeightBold.
        for (FontWeight val : FontWeight.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized FontWeight value '" + strValue + "'");
    }
}
