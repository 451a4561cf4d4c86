/*
 * Gives fifteen value kinds a hyphenated JSON form. getCommandArgString writes it, and forValue
 * reads it back by exact comparison.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExtSvcDataType {
    /**
     * Each entry's string is its name with the camel-case words split by hyphens and lower-cased,
     * so extSvcDataTypeDouble becomes "ext-svc-data-type-double".
     */
    extSvcDataTypeUnknown("ext-svc-data-type-unknown"),
    extSvcDataTypeNull("ext-svc-data-type-null"),
    extSvcDataTypeS4("ext-svc-data-type-s4"),
    extSvcDataTypeClosure("ext-svc-data-type-closure"),
    extSvcDataTypeSymname("ext-svc-data-type-symname"),
    extSvcDataTypeVector("ext-svc-data-type-vector"),
    extSvcDataTypeList("ext-svc-data-type-list"),
    extSvcDataTypeExpression("ext-svc-data-type-expression"),
    extSvcDataTypeCall("ext-svc-data-type-call"),
    extSvcDataTypeDouble("ext-svc-data-type-double"),
    extSvcDataTypeInt("ext-svc-data-type-int"),
    extSvcDataTypeBool("ext-svc-data-type-bool"),
    extSvcDataTypeString("ext-svc-data-type-string"),
    extSvcDataTypeRaw("ext-svc-data-type-raw"),
    extSvcDataTypeComplex("ext-svc-data-type-complex");

    /**
     * Holds the JSON form and is assigned only by the constructor. Two entries sharing a string
     * would make forValue always return the earlier one.
     */
    private String m_commandArgString;

    private ExtSvcDataType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ExtSvcDataType forValue(String strValue) {
        // Unknown text is not mapped to extSvcDataTypeUnknown; it throws instead. Only
        // "ext-svc-data-type-unknown" yields that constant.
        for (ExtSvcDataType val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized ExtSvcDataType value '" + strValue + "'");
    }
}
