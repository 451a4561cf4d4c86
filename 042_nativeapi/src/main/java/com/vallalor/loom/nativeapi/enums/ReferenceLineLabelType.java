/*
 * Maps reference line label types to JSON strings that match their constant names, converted by
 * getCommandArgString and forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ReferenceLineLabelType {
    none("none"),
    automatic("automatic"),
    value("value"),
    computation("computation"),
    custom("custom"),
    count("count"),
    ;

    private String m_commandArgString;

    ReferenceLineLabelType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceLineLabelType forValue(String strValue){
        // Every stored string here is lower case, so "Value" or "NONE" does not match and throws,
        // while "value" returns value.
        for(ReferenceLineLabelType val: ReferenceLineLabelType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized ReferenceLineLabelType value '" + strValue + "'");
    }
}
