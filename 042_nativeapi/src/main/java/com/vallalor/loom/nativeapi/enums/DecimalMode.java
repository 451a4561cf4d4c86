/*
 * Maps the two decimal modes to JSON strings that equal their constant names, "automatic" and
 * "manual".
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DecimalMode {
    automatic("automatic"),
    manual("manual");

    private String m_commandArgString;

    private DecimalMode(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static DecimalMode forValue(String strValue) {
        // Matching is case-sensitive, so "Automatic" finds nothing and forValue throws a
        // RuntimeException that names the rejected text.
        for (DecimalMode val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized DecimalMode value '" + strValue + "'");
    }
}
