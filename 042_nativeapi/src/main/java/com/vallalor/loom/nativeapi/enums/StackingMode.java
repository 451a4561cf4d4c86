/*
 * Stacking settings off, on and auto, written to JSON as those lowercase strings through
 * getCommandArgString and read back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  StackingMode {
    off("off"),
    on("on"),
    auto("auto")
    ;

    private String m_commandArgString;

    StackingMode(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static StackingMode forValue(String strValue)
    {
        for (StackingMode val : values())
        {
            // Matching runs on the stored string, not the constant name; here the two coincide, so
            // "on" returns on.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized StackingMode value '" + strValue + "'");
    }
}
