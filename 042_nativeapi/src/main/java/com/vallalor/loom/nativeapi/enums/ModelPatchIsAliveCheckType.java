package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * [ModelPatch] check to see if patch should run further checks.
 */
public enum ModelPatchIsAliveCheckType {
    /**
     * The wire strings are "invalid", "always-alive" and "limited-to-zone". CamelCase forms such
     * as "alwaysAlive" do not match.
     */
    invalid("invalid"), ///< Patch is not initialized and therefore invalid.
    alwaysAlive("always-alive"), ///< Very easy to patch, so is alive always.
    limitedToZone("limited-to-zone"); ///< Need a zone to make patch alive.

    private String m_commandArgString;
    private ModelPatchIsAliveCheckType(String commandArgString) {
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
    public static ModelPatchIsAliveCheckType forValue(String strValue) {
        for (ModelPatchIsAliveCheckType val : ModelPatchIsAliveCheckType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Unknown text throws here instead of falling back to invalid, and the message quotes the
        // input.
        throw new RuntimeException("Unrecognized ModelPatchIsAliveCheckType value '" + strValue + "'");
    }
}
