/*
 * Converts thirteen value types to and from the strings used in JSON, and each string equals its
 * constant name except for bool.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DataType {
    integer("integer"),
    real("real"),
    cstring("cstring"),
    datetime("datetime"),
    /**
     * The constant cannot be named boolean because that is a Java keyword, which makes this the
     * only entry whose string differs from its name. As a result, forValue("bool") throws.
     */
    bool("boolean"),
    date("date"),
    tuple("tuple"),
    spatial("spatial"),
    unknown("unknown"),
    binary("binary"),
    time("time"),
    table("table"),
    count("count");

    private String m_commandArgString;

    private DataType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static DataType forValue(String strValue) {
        for (DataType val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized DataType value '" + strValue + "'");
    }
}
