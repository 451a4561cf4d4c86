/*
 * Three constants whose wire strings equal their names; Jackson writes getCommandArgString and
 * reads through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FieldRole {
    dimension("dimension"),
    measure("measure"),
    unknown("unknown");

    private String m_commandArgString;

    private FieldRole(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FieldRole forValue(String strValue) {
        // The unknown constant is an ordinary member matched only by the exact string "unknown";
        // other unrecognized input is not mapped to it but throws below.
        for (FieldRole val : FieldRole.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized FieldRole value '" + strValue + "'");
    }
}
