package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * [ModelPatch] Possible properties of a [ModelPatch].
 */
public enum ModelPatchProperties {
    /**
     * Keys are hyphenated, so toBeDeletedZoneId is "to-be-deleted-zone-id". Keep each string
     * unique, because forValue returns the first constant whose string matches.
     */
    invalid("invalid"), ///< [Internal]
    deletedZoneId("deleted-zone-id"), ///< [Internal]
    dashboardId("dashboard-id"), ///< [Internal]
    targetDeviceLayout("target-device-layout"), ///< [Internal]
    toBeDeletedZoneId("to-be-deleted-zone-id"), ///< [Internal]
    zoneId("zone-id"); ///< [Internal]

    private String m_commandArgString;
    private ModelPatchProperties(String commandArgString) {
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
    public static ModelPatchProperties forValue(String strValue) {
        // The match is case-sensitive, so "zoneId" or "ZONE-ID" throws below.
        for (ModelPatchProperties val : ModelPatchProperties.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ModelPatchProperties value '" + strValue + "'");
    }
}
