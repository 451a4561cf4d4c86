/*
 * Binds JoinType-ST to four join kinds, each holding the XML literal that value() returns and
 * fromValue looks up.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "JoinType-ST")
@XmlEnum
public enum JoinTypeST {

    @XmlEnumValue("inner")
    INNER("inner"),
    @XmlEnumValue("left")
    LEFT("left"),
    @XmlEnumValue("right")
    RIGHT("right"),
    @XmlEnumValue("full")
    FULL("full");
    private final String value;

    JoinTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive exact match; "left" gives LEFT, but "LEFT" or "left outer" throws
     * IllegalArgumentException whose message is the rejected text.
     */
    public static JoinTypeST fromValue(String v) {
        for (JoinTypeST c: JoinTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
