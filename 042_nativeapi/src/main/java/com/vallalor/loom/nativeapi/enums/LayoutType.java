/*
 * Two constants mapped to the strings Jackson writes for them and accepts back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LayoutType {
    cartesian("cartesian"),
    /**
     * default is a reserved word in Java, so no constant can carry that name; this one's wire
     * string is still "default", so forValue("default") returns defaults and "defaults" throws.
     */
    defaults("default");

    private String m_commandArgString;

    private LayoutType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static LayoutType forValue(String strValue) {
        for (LayoutType val : LayoutType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LayoutType value '" + strValue + "'");
    }
}
