/*
 * Binds PaletteType-ST to three constants with their XML literals; value() gives the literal and
 * fromValue finds the constant for one.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "PaletteType-ST")
@XmlEnum
public enum PaletteTypeST {

    @XmlEnumValue("regular")
    REGULAR("regular"),
    @XmlEnumValue("ordered-diverging")
    ORDERED_DIVERGING("ordered-diverging"),
    @XmlEnumValue("ordered-sequential")
    ORDERED_SEQUENTIAL("ordered-sequential");
    private final String value;

    PaletteTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Whole-string match: "ordered-sequential" returns ORDERED_SEQUENTIAL, while "ordered" alone
     * or the constant name "ORDERED_SEQUENTIAL" matches nothing and throws
     * IllegalArgumentException.
     */
    public static PaletteTypeST fromValue(String v) {
        for (PaletteTypeST c: PaletteTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
