/*
 * Four tooltip types for reference lines, each mapped to the lower-case string Jackson writes and
 * reads.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ReferenceLineTooltipType {
    none("none"),
    automatic("automatic"),
    custom("custom"),
    count("count"),
    ;

    private String m_commandArgString;

    ReferenceLineTooltipType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceLineTooltipType forValue(String strValue){
        // Lookup returns the first equal stored string, so "custom" yields custom and "automatic"
        // yields automatic, while a capitalized value throws.
        for(ReferenceLineTooltipType val: ReferenceLineTooltipType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized ReferenceLineTooltipType value '" + strValue + "'");
    }
}
