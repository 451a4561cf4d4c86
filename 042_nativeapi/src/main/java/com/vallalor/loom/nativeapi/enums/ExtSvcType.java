/*
 * Maps each constant to a fixed hyphenated string that Jackson writes on serialization and reads
 * back through forValue, so the wire form, not the Java constant name, is what JSON must carry.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExtSvcType {
    extSvcTypeUnknown("ext-svc-type-unknown"),
    extSvcTypeTabpy("ext-svc-type-tabpy"),
    extSvcTypeRserve("ext-svc-type-rserve"),
    extSvcTypeEinsteinAnalytics("ext-svc-type-einstein-analytics"),
    extSvcTypeGenericApi("ext-svc-type-generic-api"),
    extSvcTypeAlp("ext-svc-type-alp");

    private String m_commandArgString;

    private ExtSvcType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ExtSvcType forValue(String strValue) {
        // Case-sensitive scan over the six constants: "ext-svc-type-alp" returns extSvcTypeAlp,
        // while "extSvcTypeAlp" matches nothing and reaches the throw below.
        for (ExtSvcType val : ExtSvcType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ExtSvcType value '" + strValue + "'");
    }
}
