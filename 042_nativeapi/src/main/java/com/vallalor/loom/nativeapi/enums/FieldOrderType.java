/*
 * Binds four constants to hyphenated strings; Jackson serializes a constant as its string and
 * deserializes by handing the string to forValue, which does the reverse lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FieldOrderType {
    datasourceOrder("datasource-order"),
    alphaPerTable("alpha-per-table"),
    alphabeticalOrder("alphabetical-order"),
    customOrder("custom-order");

    private String m_commandArgString;

    private FieldOrderType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FieldOrderType forValue(String strValue) {
        // Lookup is linear in the constant count and exact: "alpha-per-table" yields
        // alphaPerTable, but "Alpha-Per-Table" or "alphaPerTable" throws.
        for (FieldOrderType val : FieldOrderType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized FieldOrderType value '" + strValue + "'");
    }
}
