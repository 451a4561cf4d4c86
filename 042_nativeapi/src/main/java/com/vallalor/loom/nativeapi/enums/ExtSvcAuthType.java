/*
 * Maps four authentication kinds to the hyphenated strings used in JSON, with forValue parsing and
 * getCommandArgString writing.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExtSvcAuthType {
    extSvcAuthTypeNone("ext-svc-auth-type-none"),
    extSvcAuthTypeBasicAccessAuth("ext-svc-auth-type-basic-access-auth"),
    extSvcAuthTypeUnknown("ext-svc-auth-type-unknown"),
    extSvcAuthTypeOauth("ext-svc-auth-type-oauth");

    private String m_commandArgString;

    private ExtSvcAuthType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ExtSvcAuthType forValue(String strValue) {
        // Text like "oauth" or "ext-svc-auth-type-OAuth" matches nothing, because equals is exact
        // and case-sensitive, so the method throws.
        for (ExtSvcAuthType val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized ExtSvcAuthType value '" + strValue + "'");
    }
}
