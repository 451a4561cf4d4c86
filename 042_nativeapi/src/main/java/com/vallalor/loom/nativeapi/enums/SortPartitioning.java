package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * These define the partitioning used for the measure.
 */
public enum  SortPartitioning {
    none("none"),  // spNone: No partitioning
    nested("nested"); // spNested: Levels of partitioning are determined by the ordering of fields.

    private String m_commandArgString;

    SortPartitioning(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static SortPartitioning forValue(String strValue)
    {
        for (SortPartitioning val : values())
        {
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized SortPartitioning value '" + strValue + "'");
    }
}
