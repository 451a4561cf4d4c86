/*
 * Holds two calculation kinds, measureFormula and booleanFilter, each read from and written to
 * JSON as its hyphenated string.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ReferenceLineLODCalcType {
    measureFormula("measure-formula"),
    booleanFilter("boolean-filter"),
    ;

    /**
     * Fixed by the constructor argument.
     */
    private String m_commandArgString;

    ReferenceLineLODCalcType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceLineLODCalcType forValue(String strValue){
        // At most two comparisons run: "boolean-filter" returns booleanFilter, and any other text,
        // including "booleanFilter", throws.
        for(ReferenceLineLODCalcType val: ReferenceLineLODCalcType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized ReferenceLineLODCalcType value '" + strValue + "'");
    }
}
