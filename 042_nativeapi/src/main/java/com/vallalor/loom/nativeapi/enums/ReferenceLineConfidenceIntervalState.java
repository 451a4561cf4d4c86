package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Three states for a reference line's confidence interval, each carried in JSON as its stored
 * string.
 */
public enum ReferenceLineConfidenceIntervalState {
    lineOnly("line-only"),
    lineAndInterval("line-and-interval"),
    intervalOnly("interval-only"),
    ;

    private String m_commandArgString;

    ReferenceLineConfidenceIntervalState(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceLineConfidenceIntervalState forValue(String strValue){
        // Exact, case-sensitive match: "line-and-interval" returns lineAndInterval; "line" alone
        // does not match lineOnly and throws.
        for(ReferenceLineConfidenceIntervalState val: ReferenceLineConfidenceIntervalState.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        // A null argument never gets here; it fails on the equals call in the loop.
        throw new RuntimeException("Unrecognized ReferenceLineConfidenceIntervalState value '" + strValue + "'");
    }
}
