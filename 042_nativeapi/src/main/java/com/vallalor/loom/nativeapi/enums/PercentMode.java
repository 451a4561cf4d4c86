/*
 * Seven percent-mode constants, each written to and read from JSON as the string passed to its
 * constructor.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PercentMode {
    cellInPane("cell-in-pane"),
    rowInPane("row-in-pane"),
    columnInPane("column-in-pane"),
    pane("pane"),
    row("row"),
    column("column"),
    table("table"),
    ;

    private String m_commandArgString;

    PercentMode(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static PercentMode forValue(String strValue){
        // Whole-string equality keeps similar names apart: "pane" returns pane, not cellInPane or
        // rowInPane, and "row" returns row rather than rowInPane.
        for(PercentMode val: PercentMode.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized PercentMode value '" + strValue + "'");
    }
}
