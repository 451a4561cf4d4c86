package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * [ModelPatch] enum expressing type of patch.
 */
public enum ModelPatchCoreType {
    /**
     * invalid marks an uninitialized patch, yet it still round-trips through JSON as "invalid".
     * deleteZone travels as "delete-zone".
     */
    invalid("invalid"), ///< Represents an uninitialized patch.
    deleteZone("delete-zone"); ///< A patch deleting a zone and all its children.

    private String m_commandArgString;
    private ModelPatchCoreType(String commandArgString) {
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
    public static ModelPatchCoreType forValue(String strValue) {
        for (ModelPatchCoreType val : ModelPatchCoreType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Unknown patch types are rejected rather than mapped to invalid.
        throw new RuntimeException("Unrecognized ModelPatchCoreType value '" + strValue + "'");
    }
}
