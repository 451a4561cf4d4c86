/*
 * Maps eleven period granularities to their JSON strings, with forValue used for reading and
 * getCommandArgString used for writing.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DatePeriodType {
    year("year"),
    quarter("quarter"),
    month("month"),
    week("week"),
    day("day"),
    hour("hour"),
    minute("minute"),
    second("second"),
    /**
     * The three iso entries are the only ones whose camel-case name and hyphenated string differ.
     * For example, isoWeek is written as "iso-week", so forValue("isoWeek") throws.
     */
    isoYear("iso-year"),
    isoQuarter("iso-quarter"),
    isoWeek("iso-week");

    private String m_commandArgString;

    private DatePeriodType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static DatePeriodType forValue(String strValue) {
        for (DatePeriodType val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized DatePeriodType value '" + strValue + "'");
    }
}
