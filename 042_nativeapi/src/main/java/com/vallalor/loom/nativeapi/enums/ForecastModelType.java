/*
 * Three constants mapped to wire strings, with Jackson writing getCommandArgString and reading
 * through the forValue factory.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ForecastModelType {
    autoSeason("auto-season"),
    auto("auto"),
    custom("custom");

    private String m_commandArgString;

    private ForecastModelType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ForecastModelType forValue(String strValue) {
        // Comparison is whole-string, so "auto" returns auto and never autoSeason even though
        // "auto-season" begins with it; "auto-" throws.
        for (ForecastModelType val : ForecastModelType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ForecastModelType value '" + strValue + "'");
    }
}
