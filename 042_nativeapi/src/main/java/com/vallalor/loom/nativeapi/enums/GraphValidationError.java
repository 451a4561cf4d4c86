/*
 * Five constants with their JSON strings, serialized through getCommandArgString and parsed
 * through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum GraphValidationError {
    /**
     * unknown and none are distinct members, each chosen only by its own literal.
     */
    unknown("unknown"),
    none("none"),
    cycle("cycle"),
    /**
     * Unlike the hyphenated strings of the other enums here, this one is camel case, so forValue
     * accepts "chainedSharedNode" and rejects "chained-shared-node".
     */
    chainedSharedNode("chainedSharedNode"),
    island("island");

    private String m_commandArgString;

    private GraphValidationError(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static GraphValidationError forValue(String strValue) {
        for (GraphValidationError val : GraphValidationError.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized GraphValidationError value '" + strValue + "'");
    }
}
