/*
 * Two constants paired with hyphenated strings; Jackson serializes through the getter and
 * deserializes through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FillMode {
    evenOdd("even-odd"),
    winding("winding");

    private String m_commandArgString;

    private FillMode(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FillMode forValue(String strValue) {
        // forValue("even-odd") returns evenOdd, while forValue("evenOdd") throws, since only the
        // hyphenated form is stored.
        for (FillMode val : FillMode.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized FillMode value '" + strValue + "'");
    }
}
