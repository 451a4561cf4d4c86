/*
 * Four constants with "v-align-" strings, serialized and parsed by Jackson through the annotated
 * getter and factory.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LabelVAlignment {
    vAlignBottom("v-align-bottom"),
    vAlignCenter("v-align-center"),
    vAlignTop("v-align-top"),
    vAlignAuto("v-align-auto");

    private String m_commandArgString;

    private LabelVAlignment(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static LabelVAlignment forValue(String strValue) {
        // forValue("v-align-top") returns vAlignTop, while "V-ALIGN-TOP" fails because
        // String.equals is case-sensitive and so reaches the throw below.
        for (LabelVAlignment val : LabelVAlignment.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LabelVAlignment value '" + strValue + "'");
    }
}
