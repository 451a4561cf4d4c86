/*
 * Pairs the two selection relaxation choices with their hyphenated strings, which Jackson emits
 * through getCommandArgString and reads back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  SelectionRelaxationOption {
    selectionRelaxationAllow("selection-relaxation-allow"),
    selectionRelaxationDisallow("selection-relaxation-disallow")
    ;

    private String m_commandArgString;

    SelectionRelaxationOption(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static SelectionRelaxationOption forValue(String strValue)
    {
        // Walks the constants in declaration order and returns the first whose string equals the
        // input exactly.
        for (SelectionRelaxationOption val : values())
        {
            if (strValue.equals(val.getCommandArgString()))
            {
                return val;
            }
        }
        // Any other text, including a different letter case such as "Selection-Relaxation-Allow",
        // ends here.
        throw new RuntimeException("Unrecognized SelectionRelaxationOption value '" + strValue + "'");
    }
}
