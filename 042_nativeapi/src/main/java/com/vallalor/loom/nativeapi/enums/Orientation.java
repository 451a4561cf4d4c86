/*
 * Maps three orientation constants to the strings Jackson writes and reads for them, with forValue
 * doing the reverse lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Orientation {
    oVert("o-vert"),
    oHoriz("o-horiz"),
    oAuto("o-auto"),
    ;

    private String m_commandArgString;

    Orientation(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static Orientation forValue(String strValue){
        // Input must be the stored string: "o-auto" yields oAuto, but "oAuto" or "auto" throws.
        for(Orientation val: Orientation.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized Orientation value '" + strValue + "'");
    }
}
