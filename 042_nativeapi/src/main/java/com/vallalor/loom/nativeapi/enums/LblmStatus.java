/*
 * Three constants whose strings equal their names, exchanged as JSON through getCommandArgString
 * and forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LblmStatus {
    enabled("enabled"),
    disabled("disabled"),
    required("required");

    private String m_commandArgString;

    private LblmStatus(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static LblmStatus forValue(String strValue) {
        // "required" returns required; any other text, including a capitalized "Required", matches
        // nothing and ends in the RuntimeException below.
        for (LblmStatus val : LblmStatus.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LblmStatus value '" + strValue + "'");
    }
}
