/*
 * Gives sixteen date-range choices a hyphenated JSON form. Jackson writes getCommandArgString and
 * reads through forValue, which requires that exact form.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DateRange {
    dateRangeFirst("date-range-first"),
    dateRangeLast30("date-range-last30"),
    dateRangeToday("date-range-today"),
    dateRangeYesterday("date-range-yesterday"),
    dateRangeLastWeek("date-range-last-week"),
    dateRangeLastMonth("date-range-last-month"),
    dateRangeLastYear("date-range-last-year"),
    dateRangeThisWeekToYesterday("date-range-this-week-to-yesterday"),
    dateRangeThisMonthToYesterday("date-range-this-month-to-yesterday"),
    dateRangeThisYearToYesterday("date-range-this-year-to-yesterday"),
    dateRangeLastWeekToYesterday("date-range-last-week-to-yesterday"),
    dateRangeLastMonthToYesterday("date-range-last-month-to-yesterday"),
    dateRangeLastYearToYesterday("date-range-last-year-to-yesterday"),
    dateRangeFixedRange("date-range-fixed-range"),
    dateRangeFixedStart("date-range-fixed-start"),
    /**
     * dateRangeCount is an ordinary constant with its own string, so forValue("date-range-count")
     * returns it like any other entry.
     */
    dateRangeCount("date-range-count");

    /**
     * Set once by the constructor and read only through getCommandArgString. Each string is
     * distinct within the enum, so forValue can return at the first match.
     */
    private String m_commandArgString;

    private DateRange(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static DateRange forValue(String strValue) {
        // The worst case compares against all sixteen strings before throwing. For example,
        // "date-range-last-30" fails because the declared string is "date-range-last30".
        for (DateRange val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized DateRange value '" + strValue + "'");
    }
}
