/*
 * Maps three connection statuses to the hyphenated strings written by getCommandArgString and read
 * back by forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExtSvcConnectionStatus {
    extSvcConnectionStatusOk("ext-svc-connection-status-ok"),
    extSvcConnectionStatusNotInitialized("ext-svc-connection-status-not-initialized"),
    extSvcConnectionStatusBad("ext-svc-connection-status-bad");

    private String m_commandArgString;

    private ExtSvcConnectionStatus(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ExtSvcConnectionStatus forValue(String strValue) {
        for (ExtSvcConnectionStatus val : values()) {
            // forValue("ext-svc-connection-status-bad") passes the first two entries and returns
            // on the third. "bad" alone matches none and throws.
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized ExtSvcConnectionStatus value '" + strValue + "'");
    }
}
