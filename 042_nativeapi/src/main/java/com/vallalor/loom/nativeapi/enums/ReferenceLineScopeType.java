/*
 * Scope types for reference lines, each serialized as its hyphenated string and parsed back by
 * forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ReferenceLineScopeType {
    perCell("per-cell"),
    perPane("per-pane"),
    perTable("per-table"),
    /**
     * This constant has no trailing comma before the semicolon, so adding a member after it needs
     * one.
     */
    count("count")
    ;

    private String m_commandArgString;

    ReferenceLineScopeType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceLineScopeType forValue(String strValue){
        // "per-pane" returns perPane; "pane" or "perPane" throws because the comparison uses the
        // stored string in full.
        for(ReferenceLineScopeType val: ReferenceLineScopeType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized ReferenceLineScopeType value '" + strValue + "'");
    }
}
