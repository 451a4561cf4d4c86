/*
 * Pairs search-type constants with the JSON strings Jackson uses for them in both directions.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PickEntitySearchType {
    startsWith("starts-with"),
    contains("contains"),
    exactMatch("exact-match"),
    /**
     * The stored string differs from the constant name here: output is "default",
     * forValue("default") returns defaults, and forValue("defaults") throws.
     */
    defaults("default"),
    ;

    private String m_commandArgString;

    PickEntitySearchType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static PickEntitySearchType forValue(String strValue){
        for(PickEntitySearchType val: PickEntitySearchType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized PickEntitySearchType value '" + strValue + "'");
    }
}
