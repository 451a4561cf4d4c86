/*
 * Lasso rounding levels, each bound to a lowercase string that Jackson writes via
 * getCommandArgString and parses via forValue, which rejects unknown text with a RuntimeException.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Lasso rounding to apply to whole shape (for generating marks) or along shape for feature selection.
 */
public enum  Rounding {
    none("none"),
    small("small"),
    medium("medium"),
    large("large"),
    /**
     * The comma after large is allowed before the semicolon and does not add a constant.
     */
    ;

    private String m_commandArgString;

    Rounding(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static Rounding forValue(String strValue)
    {
        for (Rounding val : values())
        {
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized Rounding value '" + strValue + "'");
    }
}
