/*
 * Binds the FieldRole-ST XML simple type to three constants, each storing the exact attribute text
 * that value() returns and fromValue reads back.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "FieldRole-ST")
@XmlEnum
public enum FieldRoleST {

    @XmlEnumValue("dimension")
    DIMENSION("dimension"),
    @XmlEnumValue("measure")
    MEASURE("measure"),
    @XmlEnumValue("unknown")
    UNKNOWN("unknown");
    private final String value;

    FieldRoleST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is case-sensitive, so "Measure", null or any unlisted text throws
     * IllegalArgumentException carrying the input.
     */
    public static FieldRoleST fromValue(String v) {
        for (FieldRoleST c: FieldRoleST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
