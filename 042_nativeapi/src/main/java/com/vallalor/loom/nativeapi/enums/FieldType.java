/*
 * Four constants with strings identical to their names, exchanged as JSON through the @JsonValue
 * getter and the @JsonCreator lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FieldType {
    quantitative("quantitative"),
    ordinal("ordinal"),
    nominal("nominal"),
    unknown("unknown");

    private String m_commandArgString;

    private FieldType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FieldType forValue(String strValue) {
        // Only the literal "unknown" selects unknown; a value such as "Nominal" differs in case,
        // matches nothing and raises the RuntimeException below.
        for (FieldType val : FieldType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized FieldType value '" + strValue + "'");
    }
}
