/*
 * Maps the three step states pending, inProgress and done to their JSON strings;
 * getCommandArgString writes them and forValue reads them.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ProgressStepStatus {
    pending("pending"),
    inProgress("in-progress"),
    done("done");

    private String m_commandArgString;

    ProgressStepStatus(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ProgressStepStatus forValue(String strValue){
        // Input "in-progress" returns inProgress; "inProgress" or "In-Progress" falls through to
        // the exception.
        for(ProgressStepStatus val: ProgressStepStatus.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized ProgressStepStatus value '" + strValue + "'");
    }
}
