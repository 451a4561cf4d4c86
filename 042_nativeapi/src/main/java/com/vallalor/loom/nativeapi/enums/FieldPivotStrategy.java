/*
 * Holds two constants with hyphenated wire strings, used by Jackson in both directions through the
 * annotated getter and factory.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FieldPivotStrategy {
    pivotOnKey("pivot-on-key"),
    pivotOnAlias("pivot-on-alias");

    private String m_commandArgString;

    private FieldPivotStrategy(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FieldPivotStrategy forValue(String strValue) {
        for (FieldPivotStrategy val : FieldPivotStrategy.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Any string not equal to "pivot-on-key" or "pivot-on-alias" ends here, and the unchecked
        // exception carries the rejected text in its message.
        throw new RuntimeException("Unrecognized FieldPivotStrategy value '" + strValue + "'");
    }
}
