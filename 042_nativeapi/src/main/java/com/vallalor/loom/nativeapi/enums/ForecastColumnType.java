/*
 * Nine constants whose strings repeat their names, underscores included; Jackson serializes
 * through getCommandArgString and deserializes through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ForecastColumnType {
    /**
     * none is selected only by the literal "none"; an unmatched string is not treated as none and
     * instead throws from forValue.
     */
    none("none"),
    value("value"),
    indicator("indicator"),
    precision("precision"),
    quality("quality"),
    fit_trend("fit_trend"),
    precision_percent("precision_percent"),
    prediction_upper("prediction_upper"),
    prediction_lower("prediction_lower");

    private String m_commandArgString;

    private ForecastColumnType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ForecastColumnType forValue(String strValue) {
        // The underscore spelling is required: "fit_trend" matches fit_trend, while "fit-trend"
        // throws.
        for (ForecastColumnType val : ForecastColumnType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ForecastColumnType value '" + strValue + "'");
    }
}
