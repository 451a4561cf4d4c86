package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * [ModelPatch] check to see if patch should run further logic based on the outcome of the below runIf checks.
 */
public enum ModelPatchShouldRunCheckType {
    /**
     * Only "invalid" and "run-if-zone-deleted" deserialize. Any other text, including an empty
     * string, throws RuntimeException from forValue.
     */
    invalid("invalid"), ///< Patch was not initialized and so invalid
    runIfZoneDeleted("run-if-zone-deleted"); ///< [Internal]

    private String m_commandArgString;
    private ModelPatchShouldRunCheckType(String commandArgString) {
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
    public static ModelPatchShouldRunCheckType forValue(String strValue) {
        // Null input throws NullPointerException from equals. Renaming a constant leaves the JSON
        // unchanged, but editing its string does not.
        for (ModelPatchShouldRunCheckType val : ModelPatchShouldRunCheckType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ModelPatchShouldRunCheckType value '" + strValue + "'");
    }
}
