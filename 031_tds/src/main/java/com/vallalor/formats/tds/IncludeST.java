/*
 * Binds Include-ST to five include modes, each stored with its XML literal; the literal set equals
 * that of FilterIncludeST and FilterIncludeValueST, but the three types are not interchangeable.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Include-ST")
@XmlEnum
public enum IncludeST {

    @XmlEnumValue("all")
    ALL("all"),
    @XmlEnumValue("non-null")
    NON_NULL("non-null"),
    @XmlEnumValue("null")
    NULL("null"),
    @XmlEnumValue("in-range")
    IN_RANGE("in-range"),
    @XmlEnumValue("in-range-or-null")
    IN_RANGE_OR_NULL("in-range-or-null");
    private final String value;

    IncludeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the first constant whose literal equals v; the string "null" returns NULL, whereas a
     * Java null argument throws IllegalArgumentException.
     */
    public static IncludeST fromValue(String v) {
        for (IncludeST c: IncludeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
