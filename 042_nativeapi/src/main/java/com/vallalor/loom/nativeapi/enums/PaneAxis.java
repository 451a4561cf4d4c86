/*
 * Maps the pane axis constants auto, x and y to identical lower-case JSON strings, which forValue
 * parses back.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PaneAxis {
    auto("auto"),
    x("x"),
    y("y"),
    ;

    private String m_commandArgString;

    PaneAxis(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static PaneAxis forValue(String strValue){
        // The comparison is case-sensitive, so "x" returns x while "X" throws.
        for(PaneAxis val: PaneAxis.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        // The rejected text is quoted in the message.
        throw new RuntimeException("Unrecognized PaneAxis value '" + strValue + "'");
    }
}
