/*
 * Maps three constants to their serialized strings; output goes through getCommandArgString and
 * input returns through forValue, which must see one of those exact strings.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FieldTypeIconSet {
    all("all"),
    cubeMeasures("cube-measures"),
    cubeDimensions("cube-dimensions");

    private String m_commandArgString;

    private FieldTypeIconSet(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FieldTypeIconSet forValue(String strValue) {
        // "cube-measures" returns cubeMeasures, but the constant name "cubeMeasures" is rejected,
        // because comparison is against the stored string and not name().
        for (FieldTypeIconSet val : FieldTypeIconSet.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized FieldTypeIconSet value '" + strValue + "'");
    }
}
