/*
 * Twelve constants mapped to hyphenated strings; Jackson emits the string through
 * getCommandArgString and turns it back into a constant through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FormatCode {
    autoFormat("auto-format"),
    systemLongDate("system-long-date"),
    systemShortDate("system-short-date"),
    systemNumber("system-number"),
    systemCurrency("system-currency"),
    systemTime("system-time"),
    /**
     * custom and the "custom-" prefixed strings are separate entries; whole-string comparison
     * means "custom" returns custom and "custom-icu" returns customIcu, never each other.
     */
    custom("custom"),
    customIcu("custom-icu"),
    customNumber("custom-number"),
    customCurrency("custom-currency"),
    customScientific("custom-scientific"),
    customPercentage("custom-percentage");

    private String m_commandArgString;

    private FormatCode(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FormatCode forValue(String strValue) {
        for (FormatCode val : FormatCode.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // A null argument fails earlier with NullPointerException from the equals call and never
        // reaches this message.
        throw new RuntimeException("Unrecognized FormatCode value '" + strValue + "'");
    }
}
