/*
 * Binds Filter-Include-Value-ST to five constants carrying the same five literals as
 * FilterIncludeST, yet as a separate Java type, so a constant of one cannot be assigned to a field
 * of the other.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Filter-Include-Value-ST")
@XmlEnum
public enum FilterIncludeValueST {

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

    FilterIncludeValueST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the constant whose stored text equals v exactly; a null argument falls through the
     * loop and throws IllegalArgumentException, as does any unlisted literal.
     */
    public static FilterIncludeValueST fromValue(String v) {
        for (FilterIncludeValueST c: FilterIncludeValueST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
