/*
 * Bound display choices keyed by hyphenated strings, used as JSON values through
 * getCommandArgString and parsed back by forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  ShowBounds {
    showBoth("show-both"),
    showUpper("show-upper"),
    showLower("show-lower")
    ;

    private String m_commandArgString;

    ShowBounds(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static ShowBounds forValue(String strValue)
    {
        for (ShowBounds val : values())
        {
            // Example: "show-lower" fails against showBoth and showUpper, then matches showLower
            // on the third comparison.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized ShowBounds value '" + strValue + "'");
    }
}
