/*
 * Three constants paired with the strings Jackson writes for them and accepts back through
 * forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ForecastRangeType {
    auto("auto"),
    next("next"),
    /**
     * The only hyphenated string is "end-of": forValue("end-of") gives endOf, while "endOf" or
     * "end_of" raises a RuntimeException.
     */
    endOf("end-of");

    private String m_commandArgString;

    private ForecastRangeType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ForecastRangeType forValue(String strValue) {
        for (ForecastRangeType val : ForecastRangeType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ForecastRangeType value '" + strValue + "'");
    }
}
