/*
 * Binds Filter-Kind-ST to its single constant HIDE, stored with the literal "hide".
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Filter-Kind-ST")
@XmlEnum
public enum FilterKindST {

    @XmlEnumValue("hide")
    HIDE("hide");
    private final String value;

    FilterKindST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * With one constant, only the exact string "hide" succeeds; "Hide", null or anything else
     * throws IllegalArgumentException.
     */
    public static FilterKindST fromValue(String v) {
        for (FilterKindST c: FilterKindST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
