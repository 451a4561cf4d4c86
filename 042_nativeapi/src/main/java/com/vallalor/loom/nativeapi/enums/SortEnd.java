/*
 * Top or bottom sort end, written to JSON as its lowercase string and parsed back by forValue,
 * which throws RuntimeException for anything else.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  SortEnd {
    top("top"),
    bottom("bottom")
    ;

    private String m_commandArgString;

    SortEnd(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static SortEnd forValue(String strValue)
    {
        for (SortEnd val : values())
        {
            // A null strValue fails here with NullPointerException rather than reaching the throw.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized SortEnd value '" + strValue + "'");
    }
}
