/*
 * Ties two constants to lowercase strings that Jackson emits through getCommandArgString and
 * parses through forValue; here the Java name and the wire string coincide.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExtractFileType {
    hyper("hyper"),
    tde("tde");

    private String m_commandArgString;

    private ExtractFileType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ExtractFileType forValue(String strValue) {
        // A null argument fails with NullPointerException on the equals call before any constant
        // is compared.
        for (ExtractFileType val : ExtractFileType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ExtractFileType value '" + strValue + "'");
    }
}
