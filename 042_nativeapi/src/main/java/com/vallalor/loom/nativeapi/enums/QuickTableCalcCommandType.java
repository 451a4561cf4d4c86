/*
 * Lists twelve quick table calculation command types with the strings Jackson writes for them and
 * forValue reads back.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum QuickTableCalcCommandType {
    runTotal("run-total"),
    difference("difference"),
    pctDiff("pct-diff"),
    pctTotal("pct-total"),
    rank("rank"),
    pctRank("pct-rank"),
    movingAvg("moving-avg"),
    ytd("ytd"),
    cgr("cgr"),
    yOverY("y-over-y"),
    ytdGrowth("ytd-growth"),
    custom("custom"),
    ;

    private String m_commandArgString;

    QuickTableCalcCommandType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static QuickTableCalcCommandType forValue(String strValue){
        // Strings are compared whole, so "ytd" returns ytd and never ytdGrowth, and "pct-rank"
        // returns pctRank rather than rank.
        for(QuickTableCalcCommandType val: QuickTableCalcCommandType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        // Anything not among the twelve stored strings ends here, with the input quoted in the
        // message.
        throw new RuntimeException("Unrecognized QuickTableCalcCommandType value '" + strValue + "'");
    }
}
