package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The operation type.
 */
public enum  RestrictType {
    rtIntersection("rt-intersection"),  // Create an intersected relation with a common set of fields from the relations and perform intersection on the relations.
    rtUnion("rt-union")                 // Create a merged relation with all the fields from the relations and perform a union of the relations.
    ;

    private String m_commandArgString;

    RestrictType(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static RestrictType forValue(String strValue)
    {
        for (RestrictType val : values())
        {
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized RestrictType value '" + strValue + "'");
    }
}
