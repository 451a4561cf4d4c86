/*
 * Ascending and descending sort order, serialized as "asc" and "desc" via getCommandArgString and
 * read back via forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  SortDirection {
    asc("asc"),
    desc("desc")

    ;

    private String m_commandArgString;

    SortDirection(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static SortDirection forValue(String strValue)
    {
        for (SortDirection val : values())
        {
            // Exact equality: "ASC" or "ascending" matches neither constant and falls through to
            // the RuntimeException below.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized SortDirection value '" + strValue + "'");
    }
}
