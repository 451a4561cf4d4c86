/*
 * JAXB enum of data types whose XML spellings equal the constant names. value() gives the spelling
 * and fromValue maps it back.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the dataTypeType simple type of the server REST API.
 */
@XmlType(name = "dataTypeType")
@XmlEnum
public enum DataTypeType {

    @XmlEnumValue("DATA_TYPE_UNSPECIFIED")
    DATA_TYPE_UNSPECIFIED("DATA_TYPE_UNSPECIFIED"),
    @XmlEnumValue("STRING")
    STRING("STRING"),
    @XmlEnumValue("INT")
    INT("INT"),
    @XmlEnumValue("FLOAT")
    FLOAT("FLOAT"),
    @XmlEnumValue("BOOL")
    BOOL("BOOL"),
    @XmlEnumValue("DATE")
    DATE("DATE"),
    @XmlEnumValue("DATETIME")
    DATETIME("DATETIME");

    private final String value;

    DataTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear search by exact, case-sensitive match. An unknown or null value throws
     * IllegalArgumentException: "int" fails, while "INT" returns INT.
     */
    public static DataTypeType fromValue(String v) {
        for (DataTypeType c : DataTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
