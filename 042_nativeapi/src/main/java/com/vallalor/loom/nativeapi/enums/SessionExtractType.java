/*
 * Session extract formats, each named by a lowercase string used as its JSON value; forValue maps
 * such a string back to the constant.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  SessionExtractType {
    folder("folder"),
    hyper("hyper"),
    tde("tde")
    ;

    private String m_commandArgString;

    SessionExtractType(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static SessionExtractType forValue(String strValue)
    {
        for (SessionExtractType val : values())
        {
            // Example: "hyper" skips folder and returns hyper; "HYPER" matches nothing and reaches
            // the throw.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized SessionExtractType value '" + strValue + "'");
    }
}
