package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * When defining a packed geometry, indicates the beginning of an object or the next vertex in a path.
 */
public enum LinearFloatGeometryMarker {
    /**
     * Unlike the hyphenated strings of the other enums here, these strings equal the constant
     * names, for example "startPolygon". A form such as "start-polygon" is rejected.
     */
    invalid("invalid"), ///< [Internal]
    multiPolygon("multiPolygon"), ///< [Internal]
    multiLine("multiLine"), ///< [Internal]
    multiPoint("multiPoint"), ///< [Internal]
    startObject("startObject"), ///< [Internal]
    startPolygon("startPolygon"), ///< [Internal]
    startLine("startLine"), ///< [Internal]
    endGeometry("endGeometry"); ///< [Internal]

    private String m_commandArgString;
    private LinearFloatGeometryMarker(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    /**
     * Retrieves the command arg string for the enum
     */
    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    /**
     * Retrieves the enum value based off the command arg string
     * @param strValue String value to convert to enum value
     */
    @JsonCreator
    public static LinearFloatGeometryMarker forValue(String strValue) {
        // invalid is an ordinary match target, so the text "invalid" deserializes rather than
        // throwing.
        for (LinearFloatGeometryMarker val : LinearFloatGeometryMarker.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized LinearFloatGeometryMarker value '" + strValue + "'");
    }
}
