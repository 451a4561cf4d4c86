/*
 * Sample or population standard deviation, serialized as its hyphenated string and restored by
 * forValue, which throws RuntimeException on unrecognized text.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  StDevType {
    stdevSample("stdev-sample"),
    stdevPopulation("stdev-population")
    ;

    private String m_commandArgString;

    StDevType(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static StDevType forValue(String strValue)
    {
        for (StDevType val : values())
        {
            // Example: "stdev-population" misses stdevSample and returns stdevPopulation;
            // "population" alone matches neither.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized StDevType value '" + strValue + "'");
    }
}
