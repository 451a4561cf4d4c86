/*
 * Four constants paired with hyphenated strings, written by Jackson through the getter and read
 * back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum GoogleBasicInfoType {
    gaAccount("ga-account"),
    gaProperty("ga-property"),
    gaView("ga-view"),
    /**
     * invalid is matched only by the string "invalid"; unrecognized input does not fall back to it
     * but throws from forValue.
     */
    invalid("invalid");

    private String m_commandArgString;

    private GoogleBasicInfoType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static GoogleBasicInfoType forValue(String strValue) {
        for (GoogleBasicInfoType val : GoogleBasicInfoType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized GoogleBasicInfoType value '" + strValue + "'");
    }
}
