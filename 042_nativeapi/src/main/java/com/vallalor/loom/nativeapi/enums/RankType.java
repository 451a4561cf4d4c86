/*
 * Maps four rank types to their hyphenated JSON strings, serialized through getCommandArgString
 * and parsed through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum RankType {
    rankTypeCompetition("rank-type-competition"),
    rankTypeModifiedCompetition("rank-type-modified-competition"),
    rankTypeDense("rank-type-dense"),
    rankTypeUnique("rank-type-unique"),
    ;

    /**
     * The JSON text for the constant, fixed by its constructor argument.
     */
    private String m_commandArgString;

    RankType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static RankType forValue(String strValue){
        // A caller must send the full prefixed form: "rank-type-dense" returns rankTypeDense, but
        // "dense" throws.
        for(RankType val: RankType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized RankType value '" + strValue + "'");
    }
}
