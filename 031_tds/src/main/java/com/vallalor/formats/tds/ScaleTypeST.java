package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ScaleType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="ScaleType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="linear"/>
 *     &lt;enumeration value="log"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ScaleType-ST")
@XmlEnum
public enum ScaleTypeST {

    @XmlEnumValue("linear")
    LINEAR("linear"),
    @XmlEnumValue("log")
    LOG("log");
    private final String value;

    ScaleTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive. "LOG", null or any other string throws IllegalArgumentException.
     */
    public static ScaleTypeST fromValue(String v) {
        for (ScaleTypeST c: ScaleTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
