/*
 * Four constants with "h-align-" strings, used as their JSON form by Jackson in both directions.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LabelHAlignment {
    hAlignLeft("h-align-left"),
    hAlignCenter("h-align-center"),
    hAlignRight("h-align-right"),
    hAlignAuto("h-align-auto");

    private String m_commandArgString;

    private LabelHAlignment(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static LabelHAlignment forValue(String strValue) {
        // Only the full prefixed string matches: "h-align-center" returns hAlignCenter, while
        // "center" throws an unchecked RuntimeException naming the input.
        for (LabelHAlignment val : LabelHAlignment.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LabelHAlignment value '" + strValue + "'");
    }
}
