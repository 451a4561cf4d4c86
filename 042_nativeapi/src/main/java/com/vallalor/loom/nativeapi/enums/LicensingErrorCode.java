package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Represents error codes that can be returned from Licensing APIs.
 */
public enum LicensingErrorCode {
    /**
     * Strings are lowercase and hyphenated, so activationInvalidKey is sent as
     * "activation-invalid-key". Keep them unique, because forValue returns the first match.
     */
    general("general"), ///< This error occurs when a function is called and no specific error code is provided.
    internal("internal"), ///< An internal error occurred.
    setup("setup"), ///< An error occurred during setup.
    connect("connect"), ///< An error occurred connecting to the server.
    activationExpired("activation-expired"), ///< The activation has expired.
    activationInvalidKey("activation-invalid-key"), ///< The activation key could not be validated.
    trialAlreadyActivated("trial-already-activated"), ///< Trial already activated on this device.
    registration("registration"), ///< An error occurred during registration.
    serviceInstalled("service-installed"), ///< The service is already installed.
    serviceNotPresent("service-not-present"), ///< The service is not present on the system.
    unlicensed("unlicensed"); ///< Product or feature is NOT licensed.

    private String m_commandArgString;
    private LicensingErrorCode(String commandArgString) {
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
    public static LicensingErrorCode forValue(String strValue) {
        // The scan is linear over values(), which returns a fresh array on each call.
        for (LicensingErrorCode val : LicensingErrorCode.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Unknown codes are not mapped to general. They raise a RuntimeException that quotes the
        // rejected text.
        throw new RuntimeException("Unrecognized LicensingErrorCode value '" + strValue + "'");
    }
}
