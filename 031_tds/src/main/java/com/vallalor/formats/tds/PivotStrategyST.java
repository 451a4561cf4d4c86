/*
 * Binds PivotStrategy-ST to two constants, KEY and ALIAS, each with the XML literal value()
 * returns.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "PivotStrategy-ST")
@XmlEnum
public enum PivotStrategyST {

    @XmlEnumValue("key")
    KEY("key"),
    @XmlEnumValue("alias")
    ALIAS("alias");
    private final String value;

    PivotStrategyST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns KEY for "key" and ALIAS for "alias"; every other input, null included, throws
     * IllegalArgumentException with the input as its message.
     */
    public static PivotStrategyST fromValue(String v) {
        for (PivotStrategyST c: PivotStrategyST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
