package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * \enum OAuthErrorCode
 * Represents possible error codes returned from OAuth APIs.
 */
public enum OAuthErrorCode {
    /**
     * general and internal also exist in LicensingErrorCode. Each enum's forValue searches only
     * its own constants, so the same text maps to different types.
     */
    general("general"), ///< This error occurs when a function is called and no specific error code is provided.
    http("http"), ///< An HTTP error occurred.
    internal("internal"), ///< An internal error occurred.
    failure("failure"), ///< A failure occurred.
    permissionsDenied("permissions-denied"), ///< The user denied access to their account.
    serviceCancelled("service-cancelled"), ///< The service cancelled the authentication process.
    serviceInternal("service-internal"), ///< An internal error occurred in the service.
    serviceTimeout("service-timeout"), ///< An error occurred when connecting to the service - a request timed out.
    serviceUnavailable("service-unavailable"), ///< An error occurred connecting to the service - the service is unavailable.
    serviceUnsupportedProvider("service-unsupported-provider"), ///< The service does not support the provider.
    workgroupConnectionInternal("workgroup-connection-internal"); ///< An internal error occurred in the workgroup connection.

    private String m_commandArgString;
    private OAuthErrorCode(String commandArgString) {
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
    public static OAuthErrorCode forValue(String strValue) {
        // The match is exact and case-sensitive: "service-timeout" matches, "serviceTimeout" does
        // not.
        for (OAuthErrorCode val : OAuthErrorCode.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Unknown codes throw rather than collapsing to general or failure. Null fails earlier
        // with NullPointerException from equals.
        throw new RuntimeException("Unrecognized OAuthErrorCode value '" + strValue + "'");
    }
}
