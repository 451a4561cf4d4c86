package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Shape of a function call: the values a function type provider reports ("scalar", "aggregate",
 * "tablecalc"), plus "constant".
 */
@XmlType(name = "ShapeTypeEnum")
@XmlEnum
public enum ShapeTypeEnum {

    @XmlEnumValue("constant")
    CONSTANT("constant"),
    @XmlEnumValue("scalar")
    SCALAR("scalar"),
    @XmlEnumValue("aggregate")
    AGGREGATE("aggregate"),
    @XmlEnumValue("tablecalc")
    TABLECALC("tablecalc");
    private final String value;

    ShapeTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact match on the value; any other string throws IllegalArgumentException.
     */
    public static ShapeTypeEnum fromValue(String v) {
        for (ShapeTypeEnum c: ShapeTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
