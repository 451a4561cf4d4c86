/*
 * Binds Filter-Include-ST to five constants; each keeps its hyphenated XML literal so value() can
 * write it and fromValue can read it back.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Filter-Include-ST")
@XmlEnum
public enum FilterIncludeST {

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

    FilterIncludeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Walks the constants in declaration order and returns the first exact match;
     * "in-range-or-null" matches only IN_RANGE_OR_NULL, not IN_RANGE, because equals compares
     * whole strings. Null or unknown text throws.
     */
    public static FilterIncludeST fromValue(String v) {
        for (FilterIncludeST c: FilterIncludeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
