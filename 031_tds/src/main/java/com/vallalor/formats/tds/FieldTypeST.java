/*
 * Binds FieldType-ST to four constants, each storing the literal text used in XML; value() hands
 * that text back and fromValue searches the constants for it.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "FieldType-ST")
@XmlEnum
public enum FieldTypeST {

    @XmlEnumValue("nominal")
    NOMINAL("nominal"),
    @XmlEnumValue("ordinal")
    ORDINAL("ordinal"),
    @XmlEnumValue("quantitative")
    QUANTITATIVE("quantitative"),
    @XmlEnumValue("unknown")
    UNKNOWN("unknown");
    private final String value;

    FieldTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares against each stored literal in declaration order; "quantitative" yields
     * QUANTITATIVE, while null or an unlisted word throws IllegalArgumentException carrying the
     * input.
     */
    public static FieldTypeST fromValue(String v) {
        for (FieldTypeST c: FieldTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
