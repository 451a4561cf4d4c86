/*
 * Lets the five validation modes travel through JSON as hyphenated strings. getCommandArgString
 * supplies the serialized form, and forValue turns that string back into a constant.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DataSourceParserValidationMode {
    workbookLoadValidation("workbook-load-validation"),
    autoValidation("auto-validation"),
    forceValidation("force-validation"),
    preventValidation("prevent-validation"),
    preventValidationAndThrow("prevent-validation-and-throw");

    private String m_commandArgString;

    private DataSourceParserValidationMode(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static DataSourceParserValidationMode forValue(String strValue) {
        for (DataSourceParserValidationMode val : values()) {
            // Only the hyphenated form matches, so "forceValidation" fails while
            // "force-validation" returns forceValidation. A null argument throws
            // NullPointerException at this equals call.
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized DataSourceParserValidationMode value '" + strValue + "'");
    }
}
