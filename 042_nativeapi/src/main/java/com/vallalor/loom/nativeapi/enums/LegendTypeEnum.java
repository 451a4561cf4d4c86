/*
 * Five constants with strings equal to their names, serialized by Jackson through
 * getCommandArgString and deserialized through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LegendTypeEnum {
    color("color"),
    shape("shape"),
    size("size"),
    highlight("highlight"),
    map("map");

    private String m_commandArgString;

    private LegendTypeEnum(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static LegendTypeEnum forValue(String strValue) {
        // forValue("size") returns size; an unlisted string such as "label" raises a
        // RuntimeException quoting the input, and null raises NullPointerException.
        for (LegendTypeEnum val : LegendTypeEnum.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LegendTypeEnum value '" + strValue + "'");
    }
}
