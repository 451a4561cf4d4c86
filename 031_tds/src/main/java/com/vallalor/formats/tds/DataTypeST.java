/*
 * Lists the datatypes that a logical query gives fields, columns and values. Each constant carries
 * the exact XML text that JAXB reads and writes for it, and value() and fromValue convert between
 * a constant and that text.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The data types of fields, columns and values, as the logical query names them.
 */
@XmlType(name = "DataType-ST")
@XmlEnum
public enum DataTypeST {

    @XmlEnumValue("integer")
    INTEGER("integer"),
    @XmlEnumValue("real")
    REAL("real"),
    @XmlEnumValue("string")
    STRING("string"),
    @XmlEnumValue("datetime")
    DATETIME("datetime"),
    @XmlEnumValue("boolean")
    BOOLEAN("boolean"),
    @XmlEnumValue("date")
    DATE("date"),
    @XmlEnumValue("tuple")
    TUPLE("tuple"),
    @XmlEnumValue("spatial")
    SPATIAL("spatial"),
    @XmlEnumValue("unknown")
    UNKNOWN("unknown");
    private final String value;

    DataTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and matches the text case-sensitively, so "Integer"
     * or null matches nothing and throws IllegalArgumentException.
     */
    public static DataTypeST fromValue(String v) {
        for (DataTypeST c: DataTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
