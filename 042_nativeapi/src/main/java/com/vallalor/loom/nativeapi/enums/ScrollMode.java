/*
 * Scroll modes with their hyphenated wire strings, converted to and from JSON by
 * getCommandArgString and forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  ScrollMode {
    marks("marks"),
    marksAndHeaders("marks-and-headers"),
    auto("auto")
    ;

    private String m_commandArgString;

    ScrollMode(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static ScrollMode forValue(String strValue)
    {
        for (ScrollMode val : values())
        {
            // Example: "marks-and-headers" fails against marks, then matches marksAndHeaders on
            // the second pass and returns it.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        // Reached only after all three constants fail to match.
        throw new RuntimeException("Unrecognized ScrollMode value '" + strValue + "'");
    }
}
