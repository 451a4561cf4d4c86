/*
 * Names progress tasks as constants whose JSON form is the hyphenated string stored in each,
 * converted by getCommandArgString and forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ProgressTaskId {
    unspecified("unspecified"),
    bootstrapSession("bootstrap-session"),
    computeModels("compute-models"),
    executeCommand("execute-command"),
    loadDataSources("load-data-sources"),
    runCommandAndUpdate("run-command-and-update"),
    worldUpdate("world-update"),
    ;

    private String m_commandArgString;

    ProgressTaskId(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ProgressTaskId forValue(String strValue){
        // Returns the first constant whose stored string equals the input, e.g. "world-update"
        // reaches worldUpdate as the last of seven; input with other case or spacing throws.
        for(ProgressTaskId val: ProgressTaskId.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized ProgressTaskId value '" + strValue + "'");
    }
}
