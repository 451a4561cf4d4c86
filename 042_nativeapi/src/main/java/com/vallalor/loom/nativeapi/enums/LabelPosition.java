/*
 * Three constants tied to long "label-position-" strings; Jackson serializes each as that string
 * and reads it back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LabelPosition {
    labelPositionCenterInOriginalBox("label-position-center-in-original-box"),
    labelPositionOriginAtLowerLeft("label-position-origin-at-lower-left"),
    labelPositionOriginAtCenter("label-position-origin-at-center");

    private String m_commandArgString;

    private LabelPosition(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static LabelPosition forValue(String strValue) {
        // Each full string must match exactly: "label-position-origin-at-center" gives
        // labelPositionOriginAtCenter, while a truncated "origin-at-center" throws.
        for (LabelPosition val : LabelPosition.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // The message quotes the rejected text; with a null argument this line is never reached,
        // because equals throws first.
        throw new RuntimeException("Unrecognized LabelPosition value '" + strValue + "'");
    }
}
