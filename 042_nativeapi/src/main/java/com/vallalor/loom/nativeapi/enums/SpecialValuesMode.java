/*
 * Modes for special values, each bound to a hyphenated string that Jackson writes via
 * getCommandArgString and parses via forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  SpecialValuesMode {
    hideAndWarn("hide-and-warn"),
    hide("hide"),
    hideBreakLines("hide-break-lines"),
    show("show")
    ;

    private String m_commandArgString;

    SpecialValuesMode(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static SpecialValuesMode forValue(String strValue)
    {
        for (SpecialValuesMode val : values())
        {
            // Whole-string match only: "hide" returns hide, not hideAndWarn, even though
            // hideAndWarn is checked first and its string starts with "hide".
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized SpecialValuesMode value '" + strValue + "'");
    }
}
