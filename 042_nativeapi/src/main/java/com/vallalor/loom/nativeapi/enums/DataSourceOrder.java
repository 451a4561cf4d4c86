/*
 * Maps each of two constants to the hyphenated string Jackson reads and writes for it, so JSON
 * carries "dso-alphabetic" or "dso-ordinal" rather than the Java constant name.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DataSourceOrder {
    dsoAlphabetic("dso-alphabetic"),
    dsoOrdinal("dso-ordinal");

    private String m_commandArgString;

    private DataSourceOrder(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static DataSourceOrder forValue(String strValue) {
        // Scans in declaration order and needs an exact, case-sensitive match, so "dsoOrdinal"
        // (the constant name) matches nothing and reaches the throw.
        for (DataSourceOrder val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized DataSourceOrder value '" + strValue + "'");
    }
}
