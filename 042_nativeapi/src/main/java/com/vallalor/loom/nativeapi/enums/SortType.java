/*
 * Sort kinds mapped to hyphenated wire strings; Jackson serializes through getCommandArgString and
 * deserializes through forValue, so dataSourceOrder travels as "data-source-order".
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  SortType {
    dataSourceOrder("data-source-order"),
    alpha("alpha"),
    field("field"),
    manual("manual")
    ;

    private String m_commandArgString;

    SortType(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static SortType forValue(String strValue)
    {
        for (SortType val : values())
        {
            // Example: "manual" fails against the first three constants and returns manual on the
            // fourth comparison.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized SortType value '" + strValue + "'");
    }
}
