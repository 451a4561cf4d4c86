/*
 * Maps the three fieldRole strings to enum constants: for JAXB through the XmlEnumValue
 * annotations, and for Java code through value and fromValue.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the fieldRoleType simple type of the server REST API.
 */
@XmlType(name = "fieldRoleType")
@XmlEnum
public enum FieldRoleType {

    @XmlEnumValue("FIELD_ROLE_UNSPECIFIED")
    FIELD_ROLE_UNSPECIFIED("FIELD_ROLE_UNSPECIFIED"),
    @XmlEnumValue("DIMENSION")
    DIMENSION("DIMENSION"),
    @XmlEnumValue("MEASURE")
    MEASURE("MEASURE");

    private final String value;

    FieldRoleType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants one by one. An unknown string throws IllegalArgumentException with that
     * input as its message, and so does null, because equals then returns false for every
     * constant.
     */
    public static FieldRoleType fromValue(String v) {
        for (FieldRoleType c : FieldRoleType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
