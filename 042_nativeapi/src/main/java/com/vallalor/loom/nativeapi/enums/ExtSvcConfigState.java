/*
 * Converts six configuration states to and from hyphenated JSON strings. Jackson calls forValue
 * when reading and getCommandArgString when writing.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExtSvcConfigState {
    extSvcConfigStateValid("ext-svc-config-state-valid"),
    extSvcConfigStateUninitialized("ext-svc-config-state-uninitialized"),
    extSvcConfigStateInvalidProtocol("ext-svc-config-state-invalid-protocol"),
    extSvcConfigStateMissingUsername("ext-svc-config-state-missing-username"),
    extSvcConfigStateMissingPassword("ext-svc-config-state-missing-password"),
    /**
     * The string keeps "host-or-port" as separate words, so forValue needs
     * "ext-svc-config-state-missing-host-or-port" exactly.
     */
    extSvcConfigStateMissingHostOrPort("ext-svc-config-state-missing-host-or-port");

    private String m_commandArgString;

    private ExtSvcConfigState(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ExtSvcConfigState forValue(String strValue) {
        // A failed lookup throws an unchecked RuntimeException whose message quotes the rejected
        // text, for example "Unrecognized ExtSvcConfigState value 'valid'". Callers are not forced
        // to catch it.
        for (ExtSvcConfigState val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized ExtSvcConfigState value '" + strValue + "'");
    }
}
